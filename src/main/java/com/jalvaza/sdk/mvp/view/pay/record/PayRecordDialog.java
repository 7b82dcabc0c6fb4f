/*
 * Builds a full-screen dialog that shows recharge records in a ViewPager, one
 * CostAndLeCoinRecordRechargeFragment per tab. createContentView inflates the layout and calls
 * bindViews to find the pager and tab buttons. onViewCreated then fills the pager with the
 * game-records page and, unless the SDK's initial info is missing or hides coin payment, the
 * coin-records page, and opens the tab given by currentType. The tab buttons move the pager, and
 * the page listener restyles the buttons to match. In the title bar, the left icon leaves through
 * goBack and the right text finishes the hosting activity.
 */
package com.jalvaza.sdk.mvp.view.pay.record;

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
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.mvp.model.InitialInfo;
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
 * Description: 充值记录界面
 */
public class PayRecordDialog extends BaseDialogView implements IPayRecordDialogView {
    private ViewPager pager;
    /**
     * 游戏充值记录tab
     */
    private Button gameTabButton;
    /**
     * 乐币充值记录tab
     */
    private Button leCoinTabButton;

    @Override
    protected BasePresenter createPresenter() {
        // Goes through the protected newPresenter, which a subclass may override to supply another
        // DialogPresenter.
        return newPresenter();
    }

    /**
     * currentType is the tab to open: 0 for game records, 1 for coin records.
     */
    public static PayRecordDialog newInstance(int currentType) {
        Bundle bundle = new Bundle();
        //tab位置
        bundle.putInt("currentType", currentType);
        PayRecordDialog recordDialog = new PayRecordDialog();
        recordDialog.setArguments(bundle);
        return recordDialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // The game page is always index 0 and the coin page, when added, index 1, matching the
        // indices that the tab buttons and updateTabStyle use.
        fragments.add(CostAndLeCoinRecordRechargeFragment.newInstance(0));
        titles.add("游戏充值");
        //判断是否隐藏乐币充值
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        // If the initial info is missing or hide_lbpay equals 1, only the game page exists;
        // bindViews applies the same test to hide the tab row.
        if (initialInfo != null && initialInfo.getHide_lbpay() != 1) {
            fragments.add(CostAndLeCoinRecordRechargeFragment.newInstance(1));
            titles.add("乐币充值");
        }
        Bundle arguments = getArguments();
        // Without arguments the pager gets no adapter and stays empty.
        if(arguments != null){
            int currentType = arguments.getInt("currentType");
            // pager must already have been found by bindViews, which createContentView calls.
            pager.setAdapter(new BaseMultipleFragmentAdapter(getChildFragmentManager(), fragments, titles));
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Position 0 styles the game tab as selected, and any other position styles
                    // the coin tab.
                    updateTabStyle(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // the pager ignores the selection until its adapter is set
            if (currentType != 0) {
                // The listener is added before this call, so opening on tab 1 also restyles the
                // buttons; when opening on tab 0 the buttons keep the layout's own styles. With
                // only one page, ViewPager clamps a request for index 1 to page 0.
                pager.setCurrentItem(currentType);
            }
        }
    }

    private void bindViews(View containerView) {
        pager = containerView.findViewById(ResUtil.getId(activity, "vp_conten_dialog_recharge_record_layout"));
        View tabRoot = containerView.findViewById(ResUtil.getId(activity, "recharge_recordTabRoot"));
        //设置tab为2
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        if(initialInfo != null && initialInfo.getHide_lbpay() != 1){
            // With two pages this limit keeps both of them in place, so neither is torn down when
            // the other is shown.
            pager.setOffscreenPageLimit(2);
        }else{
            // With a single page there is nothing to switch between, so the tab row is hidden.
            tabRoot.setVisibility(View.GONE);
        }
        gameTabButton = findView(containerView,"recharge_recordGame");
        gameTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(0);
            }
        });
        leCoinTabButton = findView(containerView,"recharge_recordLeCoin");
        leCoinTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 1 exists only when the coin page was added; otherwise this button sits in
                // the hidden tab row.
                pager.setCurrentItem(1);
            }
        });
    }

    /**
     * The selected tab gets the white background and TextColorBlack text, and the other tab gets
     * the light_gary_white background and color_858585 text.
     */
    private void updateTabStyle(int position) {
        if(position == 0){
            gameTabButton.setBackgroundColor(getColorByName("white"));
            gameTabButton.setTextColor(getColorByName("TextColorBlack"));

            leCoinTabButton.setBackgroundColor(getColorByName("light_gary_white"));
            leCoinTabButton.setTextColor(getColorByName("color_858585"));
        }else{
            leCoinTabButton.setBackgroundColor(getColorByName("white"));
            leCoinTabButton.setTextColor(getColorByName("TextColorBlack"));

            gameTabButton.setBackgroundColor(getColorByName("light_gary_white"));
            gameTabButton.setTextColor(getColorByName("color_858585"));
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; bindViews runs here so the pager and buttons are found before
        // onViewCreated uses them.
        View containerView = layoutInflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_recharge_record_layout"), null);
        bindViews(containerView);
        return containerView;
    }

    protected DialogPresenter newPresenter() {
        return new DialogPresenter(this.activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(this.activity).setFullScreen(true);
    }

    @Override
    protected TitleBarLayout createTitleBar(View containerView) {
        TitleBarLayout tbl_account_layout = findView(containerView, "tbl_account_layout");
        tbl_account_layout.setIsLeftBackView(false);
        tbl_account_layout.setLeftImage(ResUtil.getIdentifier(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back_white"));
        tbl_account_layout.setLeftImageIconSize(getDimenByName( "dp_18"));
        tbl_account_layout.setTitleLayoutBackground(getColorByName("transparent"));
        tbl_account_layout.setTitle(getStringByName("recharge_record"));
        tbl_account_layout.setTitleColor(getColorByName("white"));
        tbl_account_layout.setRightImage(0);
        tbl_account_layout.setBottomLineStyle(false, 0, 0);
        // The left icon only leaves this dialog through goBack, while the right text below
        // finishes the whole hosting activity.
        tbl_account_layout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(PayRecordDialog.this);
            }
        });
        tbl_account_layout.setRightText(getStringByName("main_activity_sdk_close"), getColorByName("white"));
        tbl_account_layout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                // The transition is set right after finish so that the activity leaves with these
                // two animations instead of the default ones.
                activity.overridePendingTransition(ResUtil.getIdentifier(activity, "anim", "activity_anim_in1"), ResUtil.getIdentifier(activity, "anim", "activity_anim_out2"));
            }
        });
        return tbl_account_layout;
    }

    @Override
    public void initData() {

    }
}
