/*
 * Builds one row per pay way into a LinearLayout when the view is created, marking the row whose
 * ownIndex equals currentIndex. setOnPayWaySelectedListener has to run before the view is built
 * for the mark to show, while the listener is read on each click. createPayWays reads the init
 * info each time the view is built, so the LeCoin row follows the current setting.
 */
package com.jalvaza.sdk.mvp.view.pay.operate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.pay.PayWayInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.presenter.pay.PayCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay-way picker: 支付宝 (index 0), 微信 (1) and 乐币 (2), the current one marked; the LeCoin row
 * is left out when the init info hides LeCoin pay. A click hands the pay way to the listener and
 * closes the picker.
 */
public class PayChannelSelectDialog extends BaseDialogView {

    private int currentIndex = -1;
    /**
     * May stay null; a click then only closes the picker.
     */
    private OnPayWaySelectedListener listener;

    /** mode (0 pay, 1 finding an account) and bean (the callers pass null): the picker lists the same ways for both. */
    public static PayChannelSelectDialog newInstance(int mode, UserPayBean bean) {
        // Neither argument is used, so every instance starts with no mark and no listener until
        // the setter runs.
        return new PayChannelSelectDialog();
    }

    /** currentIndex: the pay way chosen so far (-1 none), marked in the list. */
    public void setOnPayWaySelectedListener(int currentIndex, OnPayWaySelectedListener listener) {
        this.currentIndex = currentIndex;
        this.listener = listener;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_pay_channel_select"), null);
        initTitleBar(view, getStringByName("pay_way_select_title"), this);
        LinearLayout payWayList = findView(view, "ll_pay_way_list");
        // The order createPayWays returns is the order on screen.
        for (final PayWayInfo payWayInfo : createPayWays()) {
            // Inflated with the list as parent but not attached, so the row gets the list's layout
            // params and is attached by addView below.
            View row = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_item_pay_way"), payWayList, false);
            ImageView icon = findView(row, "iv_pay_way_icon");
            icon.setImageResource(payWayInfo.iconId);
            TextView name = findView(row, "tv_pay_way_name");
            name.setText(payWayInfo.name);
            // INVISIBLE rather than GONE keeps the mark's space on every row, so the rows line up.
            findView(row, "iv_pay_way_selected").setVisibility(payWayInfo.ownIndex == currentIndex ? View.VISIBLE : View.INVISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener runs before the dismiss and gets the PayWayInfo built for
                        // this row.
                        listener.onPayWaySelected(payWayInfo);
                    }
                    DialogManager.getInstance().dismiss(PayChannelSelectDialog.this);
                }
            });
            payWayList.addView(row);
        }
        return view;
    }

    private List<PayWayInfo> createPayWays() {
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        // Missing init info shows all three ways; only hide_lbpay equal to 1 drops LeCoin.
        boolean hideLeCoin = initialInfo != null && initialInfo.getHide_lbpay() == 1;
        List<PayWayInfo> payWays = new ArrayList<>();
        payWays.add(createPayWay(PayCenterPresenter.PAY_CHANNEL_ALIPAY, "pay_way_alipay", "jalvaza_lewan_sdk_pay_alipay"));
        payWays.add(createPayWay(PayCenterPresenter.PAY_CHANNEL_WECHAT, "pay_way_wechat", "jalvaza_lewan_sdk_pay_wechat"));
        if (!hideLeCoin) {
            payWays.add(createPayWay(PayCenterPresenter.PAY_CHANNEL_LECOIN, "pay_way_lecoin", "jalvaza_lewan_sdk_pay_lecoin"));
        }
        return payWays;
    }

    /**
     * index becomes ownIndex, and the name and icon are looked up by resource name, e.g.
     * "pay_way_alipay" and the drawable "jalvaza_lewan_sdk_pay_alipay".
     */
    private PayWayInfo createPayWay(int index, String nameString, String iconDrawable) {
        PayWayInfo payWayInfo = new PayWayInfo();
        payWayInfo.ownIndex = index;
        payWayInfo.name = getStringByName(nameString);
        payWayInfo.iconId = ResUtil.getIdentifier(activity, "drawable", iconDrawable);
        return payWayInfo;
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Sets an exact width from the dp_310 dimension.
        return new BaseDialogParams(activity).setmExactWidth(getDimenByName("dp_310"));
    }

    public interface OnPayWaySelectedListener {
        /** The chosen pay way; null when choosing failed. */
        void onPayWaySelected(PayWayInfo info);
    }
}
