package com.jalvaza.sdk.mvp.presenter.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.pay.operateinterface.IPayCenterCallBackView;
import com.jalvaza.sdk.rxbus.RxBus;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the pay screens: creates the order of the chosen channel (0 Alipay, 1 WeChat,
 * 2 LeCoin balance), checks paid orders with the server and keeps the stored LeCoin balance up to
 * date (saved and posted on RxBus). Alipay's result reaches {@link #getHandler()} from the pay
 * thread; the view hears the outcome on the main thread.
 */
public class PayCenterPresenter extends BasePresenter<IPayCenterCallBackView> {

    public static final int PAY_CHANNEL_ALIPAY = 0;
    public static final int PAY_CHANNEL_WECHAT = 1;
    public static final int PAY_CHANNEL_LECOIN = 2;
    /** onResult code: the order request failed (the message was toasted). */
    public static final int CODE_CREATE_ORDER_FAIL = 1;
    /** Message.what of an Alipay result; obj is the result map plus "lewan_alipay_orderId". */
    public static final int MSG_ALIPAY_RESULT = 1;

    /** order_type of the last order: "0" game pay, "1" LeCoin recharge. */
    private String orderType;
    private final Handler payHandler;

    public PayCenterPresenter(FragmentActivity context, IPayCenterCallBackView view) {
        super(context, view);
        // Bound to the main looper, so the post() below queues the result on the main thread even
        // when handleMessage is called from the pay thread.
        payHandler = new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                // Other what values, and an obj that is not a Map, are dropped without a word. The
                // map's values are assumed to be strings.
                if (msg.what == MSG_ALIPAY_RESULT && msg.obj instanceof Map) {
                    final Map<String, String> result = (Map<String, String>) msg.obj;
                    // The pay thread calls this directly, so the rest runs on the main thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            handleAliPayResult(result);
                        }
                    });
                }
            }
        };
    }

    public Handler getHandler() {
        return payHandler;
    }

    /**
     * Whether the stored user's LeCoin balance covers amount; false when no user is stored or the
     * balance is not a number.
     */
    public boolean isBalanceEnough(float amount) {
        // Example: a stored "12.5" covers 10 but not 12.6. An empty or "abc" balance, or no stored
        // user, gives false.
        UserInfo user = findStoredUser();
        if (user == null || TextUtils.isEmpty(user.getAmount())) {
            return false;
        }
        try {
            return Float.parseFloat(user.getAmount()) >= amount;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Alipay and WeChat answer the order to pay; LeCoin pays at once from the balance. orderType:
     * "0" game pay, "1" LeCoin recharge.
     */
    public void createOrder(int payChannelIndex, final String cpOrderId, String ext, String notifyUrl,
                            String amount, String orderType) {
        this.orderType = orderType;
        Map<String, String> params = new HashMap<>();
        // The channel index is sent as text, e.g. PAY_CHANNEL_WECHAT becomes "1".
        params.put("pay_type", String.valueOf(payChannelIndex));
        params.put("amount", amount);
        // The game's order id and remark are optional; Retrofit refuses a field map with nulls.
        params.put("cp_orderid", cpOrderId == null ? "" : cpOrderId);
        params.put("ext", ext == null ? "" : ext);
        params.put("notify_url", notifyUrl == null ? "" : notifyUrl);
        params.put("order_type", orderType);
        // Any other index sends no request and tells the view nothing.
        switch (payChannelIndex) {
            case PAY_CHANNEL_ALIPAY:
                addDisposable(getApiService(mContext).createAliPayOrder(params), new BaseObserver<AliPayOrderInfo>(baseView) {
                    @Override
                    public void onSuccess(AliPayOrderInfo data) {
                        baseView.createOrderAlipaySuccess(data);
                    }

                    @Override
                    public void onError(String message) {
                        createOrderFailed(message);
                    }
                });
                break;
            case PAY_CHANNEL_WECHAT:
                addDisposable(getApiService(mContext).createWeChatOrder(params), new BaseObserver<WeChatOrderInfo>(baseView) {
                    @Override
                    public void onSuccess(WeChatOrderInfo data) {
                        baseView.createOrderWeChatSuccess(data);
                    }

                    @Override
                    public void onError(String message) {
                        createOrderFailed(message);
                    }
                });
                break;
            case PAY_CHANNEL_LECOIN:
                addDisposable(getApiService(mContext).payByLeCoin(params), new BaseObserver<UserInfo>(baseView) {
                    @Override
                    public void onSuccess(UserInfo data) {
                        // The balance is stored and posted before the view hears of success, so a
                        // screen that reads the stored user then sees the new balance.
                        saveAmount(data);
                        baseView.currentPaySuccess(cpOrderId, getText("pay_result_success"));
                    }

                    @Override
                    public void onError(String message) {
                        // A LeCoin refusal goes straight to currentPayFail with no toast and no
                        // onResult(1).
                        baseView.currentPayFail(cpOrderId, message);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server whether the order is paid (after Alipay's "9000", or when the WeChat page
     * closes): paid leads to success (for a LeCoin recharge, the answered balance is stored,
     * posted and shown), a refusal to fail with the server's message, no answer at all to hold.
     */
    public void queryOrder(final String orderId) {
        addDisposable(getApiService(mContext).getOrderState(orderId), new BaseObserver<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                // "1" is a LeCoin recharge. Only that path stores the answered balance.
                if ("1".equals(orderType)) {
                    saveAmount(data);
                    // With no data in the answer, an empty amount is shown.
                    baseView.rechargeSuccessClosePayDialog(data != null ? data.getAmount() : "");
                } else {
                    baseView.currentPaySuccess(orderId, getText("pay_result_success"));
                }
            }

            @Override
            public void onError(String message) {
                baseView.currentPayFail(orderId, message);
            }

            @Override
            public void onError(Throwable e) {
                // The server could not be asked, so the order's state is unknown.
                baseView.currentPayHold(orderId, getText("pay_result_hold"));
            }
        });
    }

    private void handleAliPayResult(Map<String, String> result) {
        // The view may have detached while the result waited in the queue. The result is then
        // dropped.
        if (baseView == null) {
            return;
        }
        // This key is not part of Alipay's result. The sender puts it into the map with the order
        // id.
        String orderId = result.get("lewan_alipay_orderId");
        String status = result.get("resultStatus");
        // Alipay's 9000 is only the client's word that the order is paid, so the server is asked
        // first. 8000 means still processing, so the order is held. Every other status fails.
        if ("9000".equals(status)) {
            queryOrder(orderId);
        } else if ("8000".equals(status)) {
            baseView.currentPayHold(orderId, getText("pay_result_hold"));
        } else {
            String memo = result.get("memo");
            // Example: memo "cancelled" gives the fail text, then "：cancelled". An empty memo
            // gives the fail text alone.
            baseView.currentPayFail(orderId, TextUtils.isEmpty(memo) ? getText("pay_result_fail")
                    : getText("pay_result_fail") + "：" + memo);
        }
    }

    private void createOrderFailed(String message) {
        ToastUtil.showToast(mContext, message);
        baseView.onResult(CODE_CREATE_ORDER_FAIL, message);
    }

    /** Copies the answered balance into the stored user, saves it and posts it on RxBus. */
    private void saveAmount(UserInfo answered) {
        // A null answer leaves the store untouched and posts nothing.
        if (answered == null) {
            return;
        }
        UserInfo user = findStoredUser();
        if (user != null) {
            // Only the balance is copied. The stored user's other fields, token included, stay as
            // stored.
            user.setAmount(answered.getAmount());
            UserStore.saveUser(user);
        } else {
            // With no stored user, the answer itself is posted but not saved.
            user = answered;
        }
        RxBus.getInstance().post(user);
    }

    private UserInfo findStoredUser() {
        // Looks up the account saved under "key_user_uid". When several rows match, the first one
        // is used.
        List<UserInfo> users = UserStore.findByAccount(SpUtil.getString(mContext, "key_user_uid"));
        return users != null && users.size() > 0 ? users.get(0) : null;
    }

    private String getText(String name) {
        return ResUtil.getString(mContext, name);
    }
}
