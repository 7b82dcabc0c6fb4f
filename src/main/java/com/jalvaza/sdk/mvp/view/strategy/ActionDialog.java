/*
 * Hosts two StrategyListDialog pages, the action list and the guide list, in a ViewPager under a
 * pair of tab buttons. createContentView inflates the layout, and initViews binds the pager and
 * the two buttons, which jump to page 0 or page 1. onViewCreated then builds the fragment adapter
 * and listens for page changes to restyle the buttons. It relies on viewPager having already been
 * set by initViews.
 */
package com.jalvaza.sdk.mvp.view.strategy;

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

/**
 *攻略/活动
 */
public class ActionDialog extends BaseDialogView implements IPayRecordDialogView{

    /**
     * Takes no arguments; both pages are created in onViewCreated.
     */
    public static ActionDialog newInstance() {
        return new ActionDialog();
    }

    private ViewPager viewPager;
    private Button actButton;
    private Button guideButton;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page list and the title list are filled in step, so each title sits at its page's
        // index: 0 is the action list and 1 is the guide list, matching the button indices and
        // updateTabStyle.
        List<Fragment> list = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        list.add(StrategyListDialog.newInstance(StrategyListDialog.TYPE_ACTION));
        titleList.add(getStringByName("main_activity_sdk_action"));
        list.add(StrategyListDialog.newInstance(StrategyListDialog.TYPE_GUIDE));
        titleList.add(getStringByName("main_activity_sdk_gong"));
        // The child fragment manager ties the page fragments to this dialog rather than to the
        // activity.
        viewPager.setAdapter(new BaseMultipleFragmentAdapter(getChildFragmentManager(), list, titleList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews(View rootView) {
        viewPager = rootView.findViewById(ResUtil.getId(activity, "action_viewpager"));
        // With only two pages, a limit of 2 keeps both page fragments alive while switching
        // between them.
        viewPager.setOffscreenPageLimit(2);
        actButton = findView(rootView, "action_bntAct");
        actButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching pages here fires onPageSelected, which restyles the buttons.
                viewPager.setCurrentItem(0);
            }
        });
        guideButton = findView(rootView, "action_bntGong");
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Position 0 marks the action button selected and the guide button normal; any other position
     * does the reverse. Only onPageSelected calls this, so the look before the first page change
     * comes from the layout.
     */
    private void updateTabStyle(int position) {
        if (position == 0 ) {
            actButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "app_tab_left_select"));
            actButton.setTextColor(getColorByName("color_249dec"));
            guideButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "app_tab_right_normal"));
            guideButton.setTextColor(getColorByName("color_858585"));
        } else {
            actButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "app_tab_left_normal"));
            actButton.setTextColor(getColorByName("color_858585"));
            guideButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "app_tab_right_select"));
            guideButton.setTextColor(getColorByName("color_249dec"));
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_action_gong_layout"), null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void initData() {

    }

    /**
     * The presenter is a DialogPresenter bound to this view.
     */
    protected DialogPresenter createPresenter() {
        return new DialogPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen(true);
    }

    @Override
    protected TitleBarLayout createTitleBar(View container) {
        // The bar is transparent, with a white title, no back view and no icons, and its only
        // action is the close text on the right.
        TitleBarLayout activityTitleBar= findView(container, "tbl_account_layout");
        activityTitleBar.setTitleLayoutBackground(getColorByName("transparent"));
        activityTitleBar.setTitle(getStringByName("main_activity_sdk_action"));
        activityTitleBar.setTitleColor(getColorByName("white"));
        activityTitleBar.setIsLeftBackView(false);
        activityTitleBar.setLeftImage(0);
        activityTitleBar.setRightImage(0);
        activityTitleBar.setBottomLineStyle(false, 0,0);
        activityTitleBar.setRightImage(0);
        activityTitleBar.setRightText(getStringByName("main_activity_sdk_close"), getColorByName("white"));
        activityTitleBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish ends the host activity itself, and the pending transition set right after
                // it chooses the exit animation.
                activity.finish();
                activity.overridePendingTransition(ResUtil.getIdentifier(activity, "anim", "activity_anim_in1"),
                        ResUtil.getIdentifier(activity, "anim", "activity_anim_out2"));
            }
        });
        return null;
    }
}
