/*
 * Hosts the SDK's main panel: a bottom bar of five tabs (home, action, gift, service, mine), each
 * showing its own lazily created fragment in one container, beside a blank area that closes the
 * screen when tapped. The intent's "pageIndex" picks the starting tab. initViews sizes the panel
 * and wires the tabs, then selects home before jumping to that tab. A tab click goes through
 * selectTab, which resets the previously selected tab's look, highlights the new one and shows its
 * fragment. The fragments list, currentPage and selectedIndex are shared by the tab, show and
 * switch steps.
 */
package com.jalvaza.sdk.mvp.view.activity.mainactivity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.LeWanMessageStore;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseActivity;
import com.jalvaza.sdk.mvp.view.gift.GiftDialog;
import com.jalvaza.sdk.mvp.view.home.HomeDialog;
import com.jalvaza.sdk.mvp.view.service.ServiceDialog;
import com.jalvaza.sdk.mvp.view.strategy.ActionDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserCenterDialog;
import com.jalvaza.sdk.utils.DeviceInfo;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity<BasePresenter> {
    /**
     * Tab fragments in the order they were first opened, so a tab's index depends on click order.
     * Home is always 0 because initViews opens it first. For example, opening gift and then action
     * gives gift index 1 and action index 2.
     */
    private List<Fragment> fragments = new ArrayList<>();
    // 当前展示的fragment下标
    private int currentPage = 0;
    /**
     * Red dot on the tab bar that marks unread messages; toggled by setMsgSignVisible.
     */
    private TextView msgSignView;

    private View selectedTabView;//当前的tab
    public int selectedIndex;//当前选中的tab的index
    /**
     * Starting tab taken from the intent. It indexes the array built at the end of initViews: 0
     * home, 1 action, 2 gift, 3 service, 4 mine. Any other value throws
     * ArrayIndexOutOfBoundsException there.
     */
    private int pageIndex;

    //首页
    private HomeDialog homeDialog;
    /**
     * Each tab's fragment stays null until its tab is first selected; selectTab then creates it
     * once and reuses it afterwards.
     */
    private GiftDialog giftDialog;
    private UserCenterDialog userCenterDialog;
    private ActionDialog actionDialog;
    private ServiceDialog serviceDialog;

    private ImageView homeIcon;
    private ImageView actionIcon;
    private ImageView giftIcon;
    private ImageView serviceIcon;
    private ImageView mineIcon;

    private TextView actionText;
    private TextView giftText;
    private TextView serviceText;
    private TextView mineText;
    private TextView homeText;

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    @RequiresApi(api = 21)
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Missing extra defaults to 0 (home). The value is stored before the base class's onCreate
        // runs, so it is already in place whenever initViews reads it.
        setPageIndex(getIntent().getIntExtra("pageIndex", 0));
        super.onCreate(savedInstanceState);

    }


    @Override
    public void showSpiritMenu() {
        LewanSDK.getInstance().showSpiritMenu(this);
    }

    @Override
    public void initViews() {
        // Views are found by resource name at runtime through ResUtil, not through generated R
        // ids.
        View container = findViewById(ResUtil.getIdentifier(this, "id", "main_activityRoot"));
        View blankSpace = findViewById(ResUtil.getIdentifier(this, "id", "clickMainRoot"));
        // Portrait gives the panel and the blank area half the screen height each, and they share
        // one LayoutParams instance.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DeviceInfo.getScreenHeight(this) / 2);
            container.setLayoutParams(containerParams);
            blankSpace.setLayoutParams(containerParams);
        } else {
            // Landscape makes both views as wide as the screen height and full height, each with
            // its own LayoutParams.
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(DeviceInfo.getScreenHeight(this), LinearLayout.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(containerParams);
            LinearLayout.LayoutParams blankSpaceParams = new LinearLayout.LayoutParams(DeviceInfo.getScreenHeight(this), LinearLayout.LayoutParams.MATCH_PARENT);
            blankSpace.setLayoutParams(blankSpaceParams);

        }

        // Tapping outside the panel closes the activity with the same animation pair as the back
        // key in onKeyDown.
        blankSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(ResUtil.getIdentifier(MainActivity.this, "anim", "activity_anim_in1"), ResUtil.getIdentifier(MainActivity.this, "anim", "activity_anim_out2"));
            }
        });

        // The tag strings set here are what selectTab compares against, so a tag and its branch
        // there must match exactly.
        View homeTab = findViewById(ResUtil.getIdentifier(this, "id", "sdk_home"));
        homeTab.setTag("bntHomeItem");
        homeTab.setOnClickListener(tabClickListener);

        View actionTab = findViewById(ResUtil.getIdentifier(this, "id", "sdk_action"));
        actionTab.setTag("bntActionItem");
        actionTab.setOnClickListener(tabClickListener);


        View giftTab = findViewById(ResUtil.getIdentifier(this, "id", "sdk_gift"));
        giftTab.setTag("bntGiftItem");
        giftTab.setOnClickListener(tabClickListener);


        View serviceTab = findViewById(ResUtil.getIdentifier(this, "id", "sdk_service"));
        serviceTab.setTag("bntServiceItem");
        serviceTab.setOnClickListener(tabClickListener);

        View mineTab = findViewById(ResUtil.getIdentifier(this, "id", "sdk_mine"));
        mineTab.setTag("bntMineItem");
        mineTab.setOnClickListener(tabClickListener);

        homeText = findViewById(ResUtil.getIdentifier(this, "id", "sdk_home_text"));
        actionText = findViewById(ResUtil.getIdentifier(this, "id", "sdk_action_text"));
        giftText = findViewById(ResUtil.getIdentifier(this, "id", "sdk_gift_text"));
        serviceText = findViewById(ResUtil.getIdentifier(this, "id", "sdk_service_text"));
        mineText = findViewById(ResUtil.getIdentifier(this, "id", "sdk_mine_text"));

        msgSignView = findViewById(ResUtil.getIdentifier(this, "id", "sdk_msg_sign"));


        homeIcon = findViewById(ResUtil.getIdentifier(this, "id", "sdk_home_img"));
        actionIcon = findViewById(ResUtil.getIdentifier(this, "id", "sdk_action_img"));
        giftIcon = findViewById(ResUtil.getIdentifier(this, "id", "sdk_gift_img"));
        serviceIcon = findViewById(ResUtil.getIdentifier(this, "id", "sdk_service_img"));
        mineIcon = findViewById(ResUtil.getIdentifier(this, "id", "sdk_mine_img"));

        // Read state 0 is queried; any result at all shows the dot, and an empty list hides it.
        List<?> unreadMessages = LeWanMessageStore.findByReadState(0);
        if (unreadMessages.size() > 0) {
            setMsgSignVisible(true);
        } else {
            setMsgSignVisible(false);
        }
        // selectTab treats selectedTabView as the previous tab, so it is seeded with home before
        // the first selectTab call. Home is then reset and highlighted again, and its fragment is
        // created and placed with replace.
        selectedTabView = homeTab;
        selectTab(homeTab);
        // Jumps to the requested tab through the click listener so selectedTabView is updated too.
        // With pageIndex 0, home is selected a second time; showFragment(0) then returns at once
        // because currentPage is already 0.
        tabClickListener.onClick((new View[]{homeTab, actionTab, giftTab, serviceTab, mineTab})[pageIndex]);

    }

    /**
     * 设置是否显示消息的红点标记
     */
    public void setMsgSignVisible(boolean isVisible) {
        // INVISIBLE rather than GONE, so the dot keeps its space and the tab layout does not
        // shift.
        if (isVisible) {
            msgSignView.setVisibility(View.VISIBLE);
        } else {
            msgSignView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * selectTab must run before selectedTabView is reassigned, because it uses the old value to
     * reset the previously highlighted tab.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(v);
            selectedTabView = v;
        }
    };

    /**
     * 点击首页底部Tab效果
     */
    private void selectTab(View v) {

        // Step one: return the old tab's icon to its normal drawable and its text to grey. An
        // untagged old view is left alone.
        if (selectedTabView.getTag() != null) {
            String oldTag = (String) selectedTabView.getTag();

            if (TextUtils.equals(oldTag, "bntHomeItem")) {
                homeIcon.setBackgroundResource(ResUtil.getDrawableId(MainActivity.this, "sdk_home_img_normal"));
                homeText.setTextColor(getColorByName("color_aaaaaa"));

            } else if (TextUtils.equals(oldTag, "bntActionItem")) {
                actionIcon.setBackgroundResource(ResUtil.getDrawableId(MainActivity.this, "sdk_action_img_normal"));
                actionText.setTextColor(getColorByName("color_aaaaaa"));


            } else if (TextUtils.equals(oldTag, "bntGiftItem")) {
                giftIcon.setBackgroundResource(ResUtil.getDrawableId(MainActivity.this, "sdk_gift_img_normal"));
                giftText.setTextColor(getColorByName("color_aaaaaa"));


            } else if (TextUtils.equals(oldTag, "bntServiceItem")) {
                serviceIcon.setBackgroundResource(ResUtil.getDrawableId(MainActivity.this, "sdk_service_normal"));
                serviceText.setTextColor(getColorByName("color_aaaaaa"));


            } else if (TextUtils.equals(oldTag, "bntMineItem")) {
                mineIcon.setBackgroundResource(ResUtil.getDrawableId(MainActivity.this, "sdk_mine_img_normal"));
                mineText.setTextColor(getColorByName("color_aaaaaa"));


            }
        }


        // Step two: highlight the clicked tab and show its fragment, creating it on first use and
        // appending it to fragments.
        if (v != null && v.getTag() != null) {
            String tag = (String) v.getTag();
            if (TextUtils.equals(tag, "bntHomeItem")) {
                homeIcon.setBackgroundResource(ResUtil.getDrawableId(MainActivity.this, "sdk_home_img_pressed"));
                homeText.setTextColor(getColorByName("color_249dec"));

                // Home's first visit uses replace on the empty container and bypasses
                // showFragment, leaving currentPage at 0. That matches home's index of 0.
                if (homeDialog == null) {
                    homeDialog = HomeDialog.newInstance();
                    fragments.add(homeDialog);
                    // 显示新的fragment
                    FragmentTransaction transaction = newTransaction();
                    transaction.replace(ResUtil.getIdentifier(MainActivity.this, "id", "main_activity_container"), homeDialog);
                    transaction.commitAllowingStateLoss();
                } else {
                    //已经在列表中
                    selectedIndex = fragments.indexOf(homeDialog);

                    showFragment(selectedIndex);
                }
            } else if (TextUtils.equals(tag, "bntActionItem")) {
                actionIcon.setBackgroundResource(ResUtil.getDrawableId(MainActivity.this, "sdk_action_img_pressed"));
                actionText.setTextColor(getColorByName("color_249dec"));

                if (actionDialog == null) {
                    actionDialog = ActionDialog.newInstance();
                    fragments.add(actionDialog);
                    // A new fragment is at the end of the list, so indexOf returns the last index.
                    // For example, gift opened after home gets 1.
                    selectedIndex = fragments.indexOf(actionDialog);

                    showFragment(selectedIndex);
                } else {
                    //已经在列表中
                    selectedIndex = fragments.indexOf(actionDialog);
                    showFragment(selectedIndex);
                }
            } else if (TextUtils.equals(tag, "bntGiftItem")) {
                giftIcon.setBackgroundResource(ResUtil.getDrawableId(MainActivity.this, "sdk_gift_img_pressed"));
                giftText.setTextColor(getColorByName("color_249dec"));

                if (giftDialog == null) {
                    giftDialog = GiftDialog.newInstance();
                    fragments.add(giftDialog);
                    selectedIndex = fragments.indexOf(giftDialog);

                    showFragment(selectedIndex);
                } else {
                    //已经在列表中
                    selectedIndex = fragments.indexOf(giftDialog);

                    showFragment(selectedIndex);

                }
            } else if (TextUtils.equals(tag, "bntServiceItem")) {
                serviceIcon.setBackgroundResource(ResUtil.getDrawableId(MainActivity.this, "sdk_service_presse"));
                serviceText.setTextColor(getColorByName("color_249dec"));

                if (serviceDialog == null) {
                    serviceDialog = ServiceDialog.newInstance();
                    fragments.add(serviceDialog);
                    //在刚加入列表中时手动为其设置索引
                    selectedIndex = fragments.indexOf(serviceDialog);


                    showFragment(selectedIndex);
                } else {
                    //已经在列表中
                    selectedIndex = fragments.indexOf(serviceDialog);

                    showFragment(selectedIndex);

                }
            } else if (TextUtils.equals(tag, "bntMineItem")) {
                mineIcon.setBackgroundResource(ResUtil.getDrawableId(MainActivity.this, "sdk_mine_img_pressed"));
                mineText.setTextColor(getColorByName("color_249dec"));

                if (userCenterDialog == null) {
                    userCenterDialog = UserCenterDialog.newInstance();
                    fragments.add(userCenterDialog);
                    selectedIndex = fragments.indexOf(userCenterDialog);

                    showFragment(selectedIndex);
                } else {
                    //已经在列表中
                    selectedIndex = fragments.indexOf(userCenterDialog);

                    showFragment(selectedIndex);

                }
            }

        }
    }

    /**
     * Only stores the value; it takes effect when initViews next runs.
     */
    public void setPageIndex(int index) {
        pageIndex = index;

    }

    /**
     * Returns the live list, so callers see and affect the same fragments the tabs use.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    public void showFragment(int index) {
        // Selecting the tab that is already shown does nothing. This also stops home from being
        // hidden and shown against itself.
        if (currentPage == index) {
            return;
        } else {
            Fragment fragment = fragments.get(index);
            FragmentTransaction transaction = newTransaction();
            // A fragment already in the manager gets onResume called directly; a new one is added
            // to the container in this transaction.
            if (fragment.isAdded()) {
                fragment.onResume();
            } else {
                transaction.add(ResUtil.getIdentifier(MainActivity.this, "id", "main_activity_container"), fragment);
            }
            // switchFragment commits its own hide/show transaction before the add transaction
            // below is committed, and it updates currentPage.
            switchFragment(index);
            transaction.commitAllowingStateLoss();

        }

    }

    /**
     * Hides the fragment at currentPage, shows the one at index, and records index as currentPage.
     * Equal indices leave everything unchanged.
     */
    private void switchFragment(int index) {
        FragmentTransaction transaction = newTransaction();
        if (currentPage != index) {
            transaction.hide(fragments.get(currentPage));
            transaction.show(fragments.get(index));
            transaction.commitAllowingStateLoss();
            currentPage = index;
        }

    }

    /**
     * 新建事务
     */
    private FragmentTransaction newTransaction() {
        // Each call starts a separate transaction; every caller commits its own with
        // commitAllowingStateLoss, so commits made after state is saved are not rejected.
        return getSupportFragmentManager().beginTransaction();
    }

    @Override
    public TitleBarLayout createTitleBar() {
        // No title bar for this screen.
        return null;
    }


    @Override
    public int getLayoutId() {
        // The layout is resolved by name at runtime, like every other resource here.
        return ResUtil.getIdentifier(this, "layout", "jalvaza_lewan_sdk_main_activity_layout");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes with the same animation as tapping the blank area, then still passes
            // the key to the superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(ResUtil.getIdentifier(MainActivity.this, "anim", "activity_anim_in1"), ResUtil.getIdentifier(MainActivity.this, "anim", "activity_anim_out2"));
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
