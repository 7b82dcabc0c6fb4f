/*
 * newInstance stores the pay bean in the arguments, and createContentView uses it only to prefill
 * the amount. A tap on the submit control runs recharge, which checks the amount, disables the
 * control and asks PayCenterPresenter to create an order. The presenter answers through one of the
 * IPayCenterCallBackView methods, and each method that ends an order request enables the control
 * again. An Alipay order is paid through the Alipay SDK off the main thread; a WeChat order goes
 * through a WeChatPayWebDialog whose callbacks lead back into this dialog's result methods or into
 * a new order query.
 */
package com.jalvaza.sdk.mvp.view.pay.operate;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.api.callback.RechargeCallback;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.presenter.pay.PayCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.mvp.view.pay.operateinterface.IPayCenterCallBackView;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.ToastUtil;

import java.util.Map;

/**
 * LeCoin recharge: an amount (prefilled from the pay bean when above 0) paid by Alipay or WeChat
 * through the same order path as the pay center, with order_type "1". When the recharge is paid
 * the refreshed balance is stored and posted, and the dialog closes; failures are toasted.
 */
public class RechargeLecoinDialog extends BaseDialogView<PayCenterPresenter> implements IPayCenterCallBackView {

    /**
     * These views are found in createContentView and stay null until it runs, so recharge and
     * setRechargeEnabled must not be called before then.
     */
    private EditText amountEdit;
    private RadioButton weChatButton;
    private TextView rechargeButton;

    public static RechargeLecoinDialog newInstance(UserPayBean payBean) {
        RechargeLecoinDialog dialog = new RechargeLecoinDialog();
        Bundle args = new Bundle();
        args.putParcelable("rechargePayBean", payBean);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected PayCenterPresenter createPresenter() {
        return new PayCenterPresenter(activity, this);
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_recharge_lecoin"), null);
        initTitleBar(view, getStringByName("pay_recharge_lecoin_title"), this);
        amountEdit = findView(view, "et_recharge_lecoin_amount");
        weChatButton = findView(view, "rb_recharge_lecoin_wechat");
        rechargeButton = findView(view, "tv_recharge_lecoin_submit");
        UserPayBean payBean = getArguments() != null ? (UserPayBean) getArguments().getParcelable("rechargePayBean") : null;
        // parseAmount guards the prefill: "0", "-5" or "abc" give 0 or less and leave the field
        // empty, while "6.00" is copied exactly as written.
        if (payBean != null && parseAmount(payBean.getAmount()) > 0) {
            amountEdit.setText(payBean.getAmount());
        }
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
        return view;
    }

    private void recharge() {
        String amount = amountEdit.getText().toString().trim();
        // Empty, non-numeric, zero or negative input stops here with a hint toast, and the control
        // stays enabled; for example "0.0" parses to 0 and is rejected.
        if (parseAmount(amount) <= 0) {
            ToastUtil.showToast(activity, getStringByName("pay_recharge_lecoin_amount_tips"));
            return;
        }
        // Disabled before the request so a second tap cannot create a second order; onResult and
        // both createOrder success methods enable it again.
        setRechargeEnabled(false);
        // Alipay is used whenever the WeChat radio button is not checked.
        int payChannel = weChatButton.isChecked() ? PayCenterPresenter.PAY_CHANNEL_WECHAT : PayCenterPresenter.PAY_CHANNEL_ALIPAY;
        // The amount is sent as the trimmed text the user typed, not as the parsed float, so
        // "10.50" goes out as "10.50".
        presenter.createOrder(payChannel, "", "", "", amount, "1");
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give 0, as does any text that
     * Float.parseFloat rejects; callers read 0 or less as no amount.
     */
    private float parseAmount(String amount) {
        try {
            return TextUtils.isEmpty(amount) ? 0 : Float.parseFloat(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setRechargeEnabled(boolean enabled) {
        rechargeButton.setEnabled(enabled);
        // The background drawable changes with the enabled state so the disabled control also
        // looks disabled.
        rechargeButton.setBackgroundResource(ResUtil.getIdentifier(activity, "drawable", enabled ? "blue_button_shape" : "blue_button_shape_unclick"));
    }

    /** The order request failed (the presenter toasted why). */
    @Override
    public void onResult(int code, Object data) {
        // Enabled again so the user can retry after the failed request.
        setRechargeEnabled(true);
    }

    @Override
    public void createOrderAlipaySuccess(AliPayOrderInfo aliPayOrderInfo) {
        // Enabled as soon as the order exists; the payment itself runs later.
        setRechargeEnabled(true);
        final String orderInfo = aliPayOrderInfo.getOrder_info();
        final String orderId = aliPayOrderInfo.getOrderid();
        // payV2 blocks, so it runs on the SDK executor; its result goes to the presenter's handler.
        LewanSDK.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // The message carries only one object, so the order id rides in the same map as
                // the Alipay result under its own key.
                result.put("lewan_alipay_orderId", orderId);
                Message msg = new Message();
                msg.what = PayCenterPresenter.MSG_ALIPAY_RESULT;
                msg.obj = result;
                // handleMessage is called directly, so the presenter handles the result on this
                // executor thread, not through the handler's queue.
                presenter.getHandler().handleMessage(msg);
            }
        });
    }

    @Override
    public void createOrderWeChatSuccess(final WeChatOrderInfo weChatOrderInfo) {
        setRechargeEnabled(true);
        // A new web page is made for each WeChat order; its callbacks decide what this dialog does
        // next.
        WeChatPayWebDialog weChatPayWebDialog = WeChatPayWebDialog.newInstance(weChatOrderInfo.getPay_url());
        weChatPayWebDialog.setRechargeCallBack(new RechargeCallback() {
            @Override
            public void paySuccess() {
                // The page reported success, so this dialog's presenter queries the order again;
                // its answer comes back through this dialog's view methods.
                presenter.queryOrder(weChatOrderInfo.getOrderid());
            }

            @Override
            public void payFail(String orderId, String message) {
                currentPayFail(orderId, message);
            }

            @Override
            public void payDealing() {
                // The page gives no message for a pending order, so the localized hold text is
                // used.
                currentPayHold(weChatOrderInfo.getOrderid(), getStringByName("pay_result_hold"));
            }
        });
        weChatPayWebDialog.show(activity.getSupportFragmentManager(), "WeChatPayWebDialog");
    }

    @Override
    public void currentPaySuccess(String orderId, String message) {
        ToastUtil.showToast(activity, message);
        // Only success and a paid recharge close this dialog; fail and hold just toast, which
        // leaves the amount in place for another try.
        DialogManager.getInstance().dismiss(this);
    }

    @Override
    public void currentPayFail(String orderId, String message) {
        ToastUtil.showToast(activity, message);
    }

    @Override
    public void currentPayHold(String orderId, String message) {
        ToastUtil.showToast(activity, message);
    }

    @Override
    public void rechargeSuccessClosePayDialog(String amount) {
        // An empty amount means the balance could not be read, so the plain success text is shown;
        // otherwise the balance, such as "25.00", fills the format string.
        ToastUtil.showToast(activity, TextUtils.isEmpty(amount) ? getStringByName("pay_recharge_lecoin_success")
                : activity.getString(ResUtil.getStringId(activity, "pay_recharge_lecoin_success_balance"), amount));
        DialogManager.getInstance().dismiss(this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setmExactWidth(getDimenByName("dp_310"));
    }
}
