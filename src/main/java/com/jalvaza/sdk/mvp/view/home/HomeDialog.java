/*
 * Full-screen dialog whose ViewPager holds two pages, a RebateDialog and an OpenServerFragment,
 * with two buttons that act as tabs. createContentView inflates the layout and runs initViews,
 * which finds the pager and the buttons. onViewCreated then gives the pager its adapter and a
 * listener that restyles the buttons on each page change. The title bar's close text finishes the
 * host activity.
 */
package com.jalvaza.sdk.mvp.view.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvaza.sdk.adapter.BaseMultipleFragmentAdapter;
import com.jalvaza.sdk.mvp.presenter.dialog.DialogPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.pay.recordinterface.IPayRecordDialogView;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeDialog extends BaseDialogView implements IPayRecordDialogView {
    private ViewPager viewPager;
    private Button rebateTab;
    private Button openServerTab;

    @Override
    public void initData() {

    }

    public static HomeDialog newInstance() {

        return new HomeDialog();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fragments and titles are filled in the same order, so index 0 is the rebate page and
        // index 1 the server page, matching the setCurrentItem indexes used in initViews.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        RebateDialog rebateDialog = RebateDialog.newInstance();
        fragments.add(rebateDialog);
        titles.add(getStringByName("sdk_rebate_top_bar1"));
        OpenServerFragment mOpenServerFragment= OpenServerFragment.newInstance();
        fragments.add(mOpenServerFragment);
        titles.add(getStringByName("sdk_rebate_top_bar2"));
        BaseMultipleFragmentAdapter adapter = new BaseMultipleFragmentAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Only page selection is handled; both swipes and button taps restyle the tabs, because
        // the buttons only change the current item.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Must run before onViewCreated, since that method sets the adapter on the viewPager found
     * here.
     */
    private void initViews(View view) {
        viewPager = view.findViewById(ResUtil.getId(activity,"home_viewpager"));
        // With two pages, a limit of 2 keeps the other page's fragment alive while either one is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        rebateTab = findView(view,"home_bntList");
        rebateTab.setText(getStringByName("sdk_rebate_top_bar1"));
        rebateTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);//更新当前界面
            }
        });
        openServerTab = findView(view,"home_bntMine");
        openServerTab.setText(getStringByName("sdk_rebate_top_bar2"));
        openServerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

    }
    /**
     * The selected button gets a white background and black text, and the other gets a light grey
     * background and grey text. Position 0 selects the rebate button and any other value selects
     * the server button. Only page changes call this, so the starting look comes from the layout.
     */
    private void updateTabs(int position) {
        if (position == 0) {
            rebateTab.setBackgroundColor(getColorByName("white"));
            rebateTab.setTextColor(getColorByName("TextColorBlack"));

            openServerTab.setBackgroundColor(getColorByName("light_gary_white"));
            openServerTab.setTextColor(getColorByName("color_858585"));
        } else {
            openServerTab.setBackgroundColor(getColorByName("white"));
            openServerTab.setTextColor(getColorByName("TextColorBlack"));

            rebateTab.setBackgroundColor(getColorByName("light_gary_white"));
            rebateTab.setTextColor(getColorByName("color_858585"));
        }

    }
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so this call does not apply the root's layout params from
        // the XML.
        View view = inflater.inflate(ResUtil.getIdentifier(activity,"layout", "jalvaza_lewan_sdk_dialog_home_layout"), null);
        initViews(view);
        return view;
    }

    protected DialogPresenter createPresenter() {
        return new DialogPresenter(activity, this);
    }


    @Override
    protected BaseDialogParams createDialogParams() {


        return new BaseDialogParams(activity).setFullScreen(true);
    }


    @Override
    protected TitleBarLayout createTitleBar(View rootView) {
        // Configures the title bar found in the root view with a white title and white close text,
        // no back view and no images, and then returns null.
        TitleBarLayout titleBarLayout = findView(rootView,"tbl_account_layout");
        titleBarLayout.setTitleLayoutBackground(getColorByName("transparent"));
        titleBarLayout.setTitle(getStringByName("main_activity_sdk_home"));
        titleBarLayout.setTitleColor(getColorByName("white"));
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(0);
        titleBarLayout.setRightImage(0);
        titleBarLayout.setBottomLineStyle(false, 0, 0);
        titleBarLayout.setRightImage(0);
        titleBarLayout.setRightText(getStringByName("main_activity_sdk_close"),getColorByName("white"));
        titleBarLayout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the whole host activity, not just this dialog, and applies the
                // custom in/out animation pair.
                HomeDialog.this.activity.finish();
                activity.overridePendingTransition(ResUtil.getIdentifier(activity,"anim","activity_anim_in1"),ResUtil.getIdentifier(activity,"anim","activity_anim_out2"));
            }
        });
        return null;
    }
}
