/*
 * Shows a full-screen dialog that splits the user's gifts into two swipeable pages: received gifts
 * and gifts from the second tab. createContentView inflates the layout and binds the pager and its
 * two buttons before onViewCreated attaches the page adapter. Button taps jump to a page, and
 * every page selection swaps the selected and normal left/right tab drawables and text colours. It
 * builds no title bar of its own.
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
 * 我的礼包 dialog
 */

public class GiftMyTypeFragment extends BaseDialogView implements IPayRecordDialogView {
    /**
     * getButton controls page 0 (received gifts) and washButton controls page 1.
     */
    private Button getButton, washButton;
    private ViewPager viewPager;

    @Nullable
    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter, so overriding newPresenter changes which DialogPresenter this
        // dialog gets.
        return newPresenter();
    }

    public static GiftMyTypeFragment newInstance() {
        return new GiftMyTypeFragment();
    }

    /**
     * initViews runs before the view is returned, so viewPager is set by the time onViewCreated
     * gives it an adapter.
     */
    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_gift_my_layout"), null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fragments and titles are matched by index, and that order must match the buttons: index
        // 0 goes with getButton and index 1 with washButton.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();


        fragments.add(GiftMyGetFragment.newInstance());
        titles.add(getStringByName("gift_received"));
        fragments.add(GiftMyWashFragment.newInstance());
        titles.add(getStringByName("gift_amoy_no_ed"));

        // The child fragment manager ties the two pages to this dialog's fragment.
        BaseMultipleFragmentAdapter adapter = new BaseMultipleFragmentAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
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

    private void initViews(View view) {
        viewPager = view.findViewById(ResUtil.getId(activity, "my_get_washViewPager"));
        // A limit of 2 covers both pages, so both page fragments stay attached while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(2);

        getButton = findView(view, "gift_bntMyGet");
        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        washButton = findView(view, "gift_bntMyWash");
        washButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Position 0 gives getButton the selected left drawable and highlight colour and gives
     * washButton the normal right drawable. Any other position reverses this. Nothing runs until a
     * page is selected, so the first look comes from the layout.
     */
    private void updateTabStyle(int position) {
        if (position == 0) {
            getButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "app_tab_left_select"));
            getButton.setTextColor(getColorByName("color_249dec"));
            washButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "app_tab_right_normal"));
            washButton.setTextColor(getColorByName("color_858585"));
        } else {
            getButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "app_tab_left_normal"));
            getButton.setTextColor(getColorByName("color_858585"));
            washButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", "app_tab_right_select"));
            washButton.setTextColor(getColorByName("color_249dec"));
        }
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
        // Returns null instead of building a title bar from the view.
        return null;
    }


}
