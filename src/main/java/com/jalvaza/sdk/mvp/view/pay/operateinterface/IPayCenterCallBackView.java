package com.jalvaza.sdk.mvp.view.pay.operateinterface;

import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.view.BaseView;

/**
 * View of PayCenterPresenter: the created orders, the outcome of a payment, and the end of a
 * LeCoin recharge. onResult(code, message) reports a failed order request.
 */
public interface IPayCenterCallBackView extends BaseView {

    /**
     * Called once an order has been created for the chosen channel, with what is needed to pay it.
     */
    void createOrderAlipaySuccess(AliPayOrderInfo aliPayOrderInfo);

    void createOrderWeChatSuccess(WeChatOrderInfo weChatOrderInfo);

    /**
     * The outcomes of a payment: paid, failed, or still being processed.
     */
    void currentPaySuccess(String orderId, String message);

    void currentPayFail(String orderId, String message);

    void currentPayHold(String orderId, String message);

    /** A LeCoin recharge is paid; amount is the refreshed balance ("" when it could not be read). */
    void rechargeSuccessClosePayDialog(String amount);
}
