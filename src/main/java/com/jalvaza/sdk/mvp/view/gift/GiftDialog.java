/*
 * Shows a full-screen gift dialog with two swipeable pages: the full gift list and the user's own
 * gifts, which is itself a two-tab view. createContentView inflates the layout and binds the pager
 * and two tab buttons before onViewCreated attaches the page adapter, so the pager already exists
 * when the adapter is set. Tapping a button jumps to its page, and every page change, whether from
 * a tap or a swipe, recolours both buttons. The title bar's close text ends the hosting activity.
 */
package com.jalvaza.sdk.mvp.view.gift;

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
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.dialog.DialogPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.pay.recordinterface.IPayRecordDialogView;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包兑换列表的主界面
 */

public class GiftDialog extends BaseDialogView implements IPayRecordDialogView {
    /**
     * Bound in initViews during createContentView. Page 0 holds the full gift list and page 1
     * holds the user's gifts.
     */
    private ViewPager viewPager;
    private Button listButton, mineButton;

    /**
     * Delegates to newPresenter, so overriding newPresenter changes which DialogPresenter this
     * dialog gets.
     */
    @Nullable
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public static GiftDialog newInstance() {
        return new GiftDialog();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fragments and titles are matched by index. The order also fixes which button controls
        // which page: index 0 goes with listButton and index 1 with mineButton, so reordering here
        // means changing the click handlers and updateTabStyle too.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();


        fragments.add(GiftAllTypeListFragment.newInstance());
        titles.add(getStringByName("gift_tab_one"));
        fragments.add(GiftMyTypeFragment.newInstance());
        titles.add(getStringByName("gift_tab_two"));

        // The child fragment manager ties both pages to this dialog's fragment rather than to the
        // activity's fragment manager.
        BaseMultipleFragmentAdapter adapter = new BaseMultipleFragmentAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the button styling in step with swipes as well as button taps, because
                // both paths end in a page selection.
                updateTabStyle(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs inside createContentView before the view is returned, so viewPager and both buttons are
     * set when onViewCreated uses them.
     */
    private void initViews(View view) {
        viewPager = view.findViewById(ResUtil.getId(activity, "gift_viewpager"));
        // With only two pages, a limit of 2 keeps both page fragments attached while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(2);

        listButton = findView(view, "gift_bntList");
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        mineButton = findView(view, "gift_bntMine");
        mineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Position 0 gives listButton the white background and black text and dims mineButton. Any
     * other position does the reverse. Styling changes only when a page is selected, so until then
     * the buttons look the way the inflated layout makes them.
     */
    private void updateTabStyle(int position) {
        if (position == 0) {
            listButton.setBackgroundColor(getColorByName("white"));
            listButton.setTextColor(getColorByName("TextColorBlack"));
            mineButton.setBackgroundColor(getColorByName("light_gary_white"));
            mineButton.setTextColor(getColorByName("color_858585"));
        } else {
            mineButton.setBackgroundColor(getColorByName("white"));
            mineButton.setTextColor(getColorByName("TextColorBlack"));
            listButton.setBackgroundColor(getColorByName("light_gary_white"));
            listButton.setTextColor(getColorByName("color_858585"));
        }
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root view's layout_ attributes are not
        // resolved against any container.
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_giftlist_mine_layout"), null);
        initViews(view);
        return view;
    }

    protected DialogPresenter newPresenter() {
        return new DialogPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // This dialog asks for full-screen display through its dialog params.
        return new BaseDialogParams(activity).setFullScreen(true);
    }


    @Override
    protected TitleBarLayout createTitleBar(View view) {
        // The bar gets a transparent background and a white title. Its left side shows no back
        // view or image, and its right side shows only the close text.
        TitleBarLayout ui = findView(view, "tbl_account_layout");
        int colorTransparent = getColorByName("transparent");
        ui.setTitleLayoutBackground(colorTransparent);
        ui.setTitle(getStringByName("main_activity_sdk_gift"));
        ui.setTitleColor(getColorByName("white"));
        ui.setIsLeftBackView(false);
        ui.setLeftImage(0);
        ui.setRightImage(0);
        ui.setBottomLineStyle(false, 0, 0);
        ui.setRightImage(0);
        ui.setRightText(getStringByName("main_activity_sdk_close"), getColorByName("white"));
        // Close finishes the entire hosting activity, not only this dialog, and then applies the
        // named enter and exit animations to that finish.
        ui.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(ResUtil.getIdentifier(activity, "anim", "activity_anim_in1"), ResUtil.getIdentifier(activity, "anim", "activity_anim_out2"));
            }
        });
        return null;
    }


}
