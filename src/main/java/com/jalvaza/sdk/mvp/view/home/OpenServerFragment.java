/*
 * Hosts three ServerListDialog pages in a ViewPager, created with arguments 1, 2 and 3, plus three
 * buttons that act as left, centre and right tabs. createContentView inflates the layout, and
 * initViews finds the pager and the buttons. onViewCreated then builds the pages and the adapter,
 * and registers a listener that restyles the buttons whenever a page is selected. HomeDialog shows
 * it as its second page, and it builds no title bar.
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

public class OpenServerFragment extends BaseDialogView implements IPayRecordDialogView {
    private ViewPager viewPager;
    private Button todayTab;
    private Button upcomingTab;
    private Button pastTab;

    @Override
    public void initData() {

    }

    public static OpenServerFragment newInstance() {
        return new OpenServerFragment();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity,"layout", "jalvaza_lewan_sdk_dialog_server_layout"), null);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Relies on initViews having already assigned viewPager during createContentView.
        super.onViewCreated(view, savedInstanceState);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Each page's argument is its position plus one: position 0 gets 1, position 1 gets 2 and
        // position 2 gets 3. The button handlers use the same positions.
        ServerListDialog todayServer=ServerListDialog.newInstance(1);
        fragments.add(todayServer);
        titles.add(getStringByName("gift_received"));

        ServerListDialog upcomingServers=ServerListDialog.newInstance(2);
        fragments.add(upcomingServers);
        titles.add(getStringByName("gift_amoy_no_ed"));

        ServerListDialog pastServer=ServerListDialog.newInstance(3);
        fragments.add(pastServer);
        titles.add(getStringByName("gift_amoy_no_ed"));

        // Pages and titles go to the adapter as parallel lists in index order.
        BaseMultipleFragmentAdapter adapter = new BaseMultipleFragmentAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Only onPageSelected acts; button taps change the current item and so reach updateTabs
        // through it as well.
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

    private void initViews(View view) {
        viewPager = view.findViewById(ResUtil.getId(activity,"server_viewPager"));
        // With three pages, a limit of 2 keeps all of them alive, since no page is more than two
        // away from the current one.
        viewPager.setOffscreenPageLimit(2);
        todayTab= findView(view,"server_bntToday");
        todayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);//更新当前界面
            }
        });
        upcomingTab= findView(view,"server_bntBeCome");
        upcomingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);//更新当前界面
            }
        });
        pastTab= findView(view,"server_bntPast");
        pastTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);//更新当前界面
            }
        });
    }

    /**
     * Restyles all three buttons for the selected position. The selected button gets its
     * edge-specific select drawable (left, centre or right) and the color_249dec text color. The
     * others get their normal drawables and color_858585 text. Positions outside 0 to 2 change
     * nothing. Only page changes call this, so the first look comes from the layout.
     */
    private void updateTabs(int position) {
        switch (position){
            case 0:
                todayTab.setBackgroundResource(ResUtil.getIdentifier(activity,"drawable","app_tab_left_select"));
                todayTab.setTextColor(getColorByName("color_249dec"));

                upcomingTab.setBackgroundResource(ResUtil.getIdentifier(activity,"drawable","app_tab_center_normal"));
                upcomingTab.setTextColor(getColorByName("color_858585"));

                pastTab.setBackgroundResource(ResUtil.getIdentifier(activity,"drawable","app_tab_right_normal"));
                pastTab.setTextColor(getColorByName("color_858585"));

                break;
            case 1:
                todayTab.setBackgroundResource(ResUtil.getIdentifier(activity,"drawable","app_tab_left_normal"));
                todayTab.setTextColor(getColorByName("color_858585"));

                upcomingTab.setBackgroundResource(ResUtil.getIdentifier(activity,"drawable","app_tab_center_select"));
                upcomingTab.setTextColor(getColorByName("color_249dec"));

                pastTab.setBackgroundResource(ResUtil.getIdentifier(activity,"drawable","app_tab_right_normal"));
                pastTab.setTextColor(getColorByName("color_858585"));
                break;
            case 2:
                todayTab.setBackgroundResource(ResUtil.getIdentifier(activity,"drawable","app_tab_left_normal"));
                todayTab.setTextColor(getColorByName("color_858585"));

                upcomingTab.setBackgroundResource(ResUtil.getIdentifier(activity,"drawable","app_tab_center_normal"));
                upcomingTab.setTextColor(getColorByName("color_858585"));

                pastTab.setBackgroundResource(ResUtil.getIdentifier(activity,"drawable","app_tab_right_select"));
                pastTab.setTextColor(getColorByName("color_249dec"));
                break;
        }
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

        return null;
    }
}
