/*
 * Runs the recharge screen for an order passed in the "payCenterUserBean" intent extra: it shows
 * the game name and amount, lets the user choose a payment channel, and starts payment through a
 * PayCenterPresenter. Before paying, a stored user with no mobile number is asked once per screen
 * to bind a phone. Le coin payments check the balance and create the order directly. Other
 * channels disable the pay button until the presenter calls back through IPayCenterCallBackView.
 * Those callbacks run Alipay on a background runnable, open the WeChat pay page, or show a result
 * dialog and notify the game's recharge callback.
 */
package com.jalvaza.sdk.mvp.view.activity.paycenter;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.PayWayInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.pay.PayCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseActivity;
import com.jalvaza.sdk.mvp.view.pay.operate.PayChannelSelectDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.PayResultViewDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.WeChatPayWebDialog;
import com.jalvaza.sdk.mvp.view.pay.operateinterface.IPayCenterCallBackView;
import com.jalvaza.sdk.mvp.view.usercenter.BindPhoneDialog;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.List;
import java.util.Map;

public class PayCenterActivity extends BaseActivity implements IPayCenterCallBackView {

    private TextView payButton;
    /**
     * Channel chosen in the selector; compared with PayCenterPresenter's channel constants in
     * startPay and the selector callback.
     */
    private int payChannelIndex;
    private boolean phoneBindPrompted;//是否已经提示过绑定手机了


    @Override
    public int getLayoutId() {
        return ResUtil.getIdentifier(this, "layout", "jalvaza_lewan_sdk_dialog_pay_center");
    }

    @Override
    public void initViews() {
        // Title text comes from a string resource; createTitleBar also configures the bar's look
        // here.
        createTitleBar().setTitle(getStringByName("lewan_recharge_center"));

        LinearLayout ll_selectChannel = findViewById(ResUtil.getIdentifier(PayCenterActivity.this, "id", "ll_selectChannel"));

        payButton = findViewById(ResUtil.getIdentifier(this, "id", "tv_startPay"));
        TextView tv_payTypeName = findViewById(ResUtil.getIdentifier(PayCenterActivity.this, "id", "tv_payTypeName"));
        TextView tv_payGameName = findViewById(ResUtil.getIdentifier(PayCenterActivity.this, "id", "tv_payGameName"));
        if (LewanSDK.getInstance().getmInitialInfo() != null) {
            tv_payGameName.setText(LewanSDK.getInstance().getmInitialInfo().getName());
        }

        TextView tv_payTotalAmount = findViewById(ResUtil.getIdentifier(PayCenterActivity.this, "id", "tv_payTotalAmount"));
        TextView tv_recharge_default_tips = findViewById(ResUtil.getIdentifier(PayCenterActivity.this, "id", "tv_recharge_default_tips"));
        ImageView iv_selectChannelIcon = findViewById(ResUtil.getIdentifier(PayCenterActivity.this, "id", "iv_selectChannelIcon"));
        // Without this extra none of the listeners below are bound, so tapping the channel row or
        // the pay button does nothing.
        UserPayBean userPayBean = getIntent().getParcelableExtra("payCenterUserBean");
        if (userPayBean != null) {
            // Amount is shown as received, wrapped in a yuan sign and "元".
            tv_payTotalAmount.setText("￥" + userPayBean.getAmount() + "元");
            bindChannelSelector(ll_selectChannel, tv_payTypeName, tv_recharge_default_tips, iv_selectChannelIcon);
            bindPayButton(userPayBean);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return createPayPresenter();
    }

    /**
     * Opens the channel picker on each tap, passing the current channel index; a selection updates
     * the label, icon, stored index and tips.
     */
    private void bindChannelSelector(LinearLayout labelLayout, final TextView payTypeName, final TextView tipsView, final ImageView iv_selectChannelIcon) {
        labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built for every tap rather than reused.
                PayChannelSelectDialog payChannelSelectDialog = PayChannelSelectDialog.newInstance(0, null);
                payChannelSelectDialog.setOnPayWaySelectedListener(payChannelIndex, new PayChannelSelectDialog.OnPayWaySelectedListener() {
                    @Override
                    public void onPayWaySelected(PayWayInfo payWayInfo) {
                        if (payWayInfo != null) {
                            payTypeName.setText(payWayInfo.name);
                            payChannelIndex = payWayInfo.ownIndex;
                            iv_selectChannelIcon.setImageResource(payWayInfo.iconId);
                            // Alipay is the only channel that shows the default recharge tips.
                            if (payChannelIndex == PayCenterPresenter.PAY_CHANNEL_ALIPAY) {
                                tipsView.setVisibility(View.VISIBLE);
                            } else {
                                tipsView.setVisibility(View.GONE);
                            }
                        } else {
                            // A null selection leaves the previous channel in place and only shows
                            // a toast.
                            ToastUtil.showToast(PayCenterActivity.this, "选取支付方式失败");
                        }
                    }
                });
                payChannelSelectDialog.show(getSupportFragmentManager(), "PayChannelSelectDialog");
            }
        });
    }


    /**
     * The bean is captured when the button is bound; each tap looks up the logged-in user again by
     * the uid stored under "key_user_uid".
     */
    private void bindPayButton(final UserPayBean payBean) {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payBean != null) {
                    List<UserInfo> userInfoList = UserStore.findByAccount(SpUtil.getString(PayCenterActivity.this, "key_user_uid"));
                    // If no stored user matches, the tap does nothing; with several matches only
                    // the first is used.
                    if (userInfoList != null && userInfoList.size() > 0) {
                        UserInfo userInfo = userInfoList.get(0);
                        // The prompt shows at most once per activity instance; after that, a later
                        // tap pays even if no phone was bound.
                        if (TextUtils.isEmpty(userInfo.getMobile()) && !phoneBindPrompted) {//弹窗提示用户绑定手机
                            showBindPhone(userInfo, payBean);
                            phoneBindPrompted = true;
                        } else {//已绑定手机或已提示过
                            startPay(payBean);
                        }
                    }
                } else {
                    ToastUtil.showToast(PayCenterActivity.this, "获取支付信息失败");
                }
            }
        });
    }

    /**
     * Payment continues only when the bind dialog reports an updated user. Closing it without
     * binding leaves payment unstarted until the next tap.
     */
    private void showBindPhone(final UserInfo user, final UserPayBean payBean) {
        BindPhoneDialog bindPhoneDialog = BindPhoneDialog.newInstance(user.getShort_uid(), BindPhoneDialog.TYPE_RECHARGE_BIND);
        bindPhoneDialog.setListener(new BindPhoneDialog.UserInfoChangedListener() {
            @Override
            public void onUserInfoUpdated(UserInfo updatedUser) {
                // The listener checks the captured user, not updatedUser, before paying.
                if (user != null) startPay(payBean);
            }
        });
        bindPhoneDialog.show(getSupportFragmentManager(), "BindPhoneDialog");
    }

    private void startPay(UserPayBean payBean) {
        // Le coin needs no third-party payment URL: the amount is parsed as a float for the
        // balance check, and the order is created with "localHost" as its notify address.
        if (PayCenterPresenter.PAY_CHANNEL_LECOIN == payChannelIndex) {//走乐玩币支付无需获取第三方支付地址
            //先查询乐玩币余额是否够用
            if (((PayCenterPresenter) presenter).isBalanceEnough(Float.valueOf(payBean.getAmount()))) {
                //余额足够
                ((PayCenterPresenter) presenter).createOrder(payChannelIndex, payBean.getCp_orderid(), payBean.getExt(), "localHost", payBean.getAmount(), "0");
            } else {//余额不足
                // When the balance is short, the user gets a toast and a result dialog whose
                // button offers to recharge now; the bean is passed along for that.
                ToastUtil.showToast(PayCenterActivity.this, "乐币不足,请先进行乐币充值");
                PayResultViewDialog.newInstance(getResources().getString(ResUtil.getStringId(PayCenterActivity.this, "lewan_recharge_balance_non_enough_tips")),
                        getResources().getString(ResUtil.getStringId(PayCenterActivity.this, "now_recharge")), payBean)
                        .show(getSupportFragmentManager(), "PayResultViewDialog");

            }

        } else {//走第三方支付方式
            // The button stays disabled and shows the unclickable drawable until onResult or one
            // of the createOrder success callbacks restores it.
            payButton.setEnabled(false);
            payButton.setBackgroundResource(ResUtil.getIdentifier(PayCenterActivity.this, "drawable", "blue_button_shape_unclick"));
            ((PayCenterPresenter) presenter).createOrder(payChannelIndex, payBean.getCp_orderid(), payBean.getExt(), SpUtil.getString(this, "key_notifi_url"), payBean.getAmount(), "0");

        }
    }

    /**
     * Presenter callback that restores the pay button; runOnUiThread makes the view update work
     * whichever thread calls it.
     */
    @Override
    public void onResult(int code, Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payButton.setEnabled(true);
                payButton.setBackgroundResource(ResUtil.getIdentifier(PayCenterActivity.this, "drawable", "blue_button_shape"));
            }
        });
    }

    /**
     * Restores the button, then runs the Alipay flow off the calling thread, because PayTask.payV2
     * blocks until the Alipay UI finishes. The result map is tagged with this order's id and
     * passed straight to the presenter handler's handleMessage, so the handling runs on the worker
     * thread. The try block covers only building and submitting the runnable, not errors thrown
     * inside it.
     */
    @Override
    public void createOrderAlipaySuccess(AliPayOrderInfo aliPayOrderInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payButton.setEnabled(true);
                payButton.setBackgroundResource(ResUtil.getIdentifier(PayCenterActivity.this, "drawable", "blue_button_shape"));
            }
        });
        try {
            final String orderInfo = aliPayOrderInfo.getOrder_info();
            final String orderId = aliPayOrderInfo.getOrderid();
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PayCenterActivity.this);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = PayCenterPresenter.MSG_ALIPAY_RESULT;
                    result.put("lewan_alipay_orderId", orderId);
                    msg.obj = result;
                    ((PayCenterPresenter) presenter).getHandler().handleMessage(msg);

                }
            };
            LewanSDK.getInstance().executeRunnable(payRunnable);
        } catch (Exception e) {
            // Shows the "remote_call_failed" message when reading the order info or submitting the
            // runnable fails.
            e.printStackTrace();
            ToastUtil.showToast(this, ResUtil.getIdentifier(PayCenterActivity.this, "string", "remote_call_failed"));
        }

    }

    @Override
    public void createOrderWeChatSuccess(WeChatOrderInfo weChatOrderInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payButton.setEnabled(true);
                payButton.setBackgroundResource(ResUtil.getIdentifier(PayCenterActivity.this, "drawable", "blue_button_shape"));
            }
        });
        // The web dialog opens the WeChat pay URL and gets the SDK's recharge callback, so it can
        // report the outcome to the game itself.
        WeChatPayWebDialog weChatPayWebDialog = WeChatPayWebDialog.newInstance(weChatOrderInfo.getPay_url());
        weChatPayWebDialog.setRechargeCallBack(LewanSDK.getInstance().getmRechargeCallBack());
        weChatPayWebDialog.show(getSupportFragmentManager(), "WeChatPayWebDialog");

    }

    /**
     * Notifies the game's recharge callback, if one is set, on the UI thread, then shows the
     * message with a return-to-game button; a null bean means no recharge action.
     */
    @Override
    public void currentPaySuccess(final String orderId, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LewanSDK.getInstance().getmRechargeCallBack() != null) {
                    LewanSDK.getInstance().getmRechargeCallBack().paySuccess();
                }
            }
        });
        PayResultViewDialog.newInstance(message, getResources().getString(ResUtil.getStringId(PayCenterActivity.this, "recharge_return_to_game")), null)
                .show(getSupportFragmentManager(), "PayResultViewDialog");

    }


    @Override
    public void currentPayFail(final String orderId, final String message) {
        // Failure and pending results show the same dialog as success; they differ only in the
        // callback: payFail with the order id and message, or payDealing.
        PayResultViewDialog.newInstance(message, getResources().getString(ResUtil.getStringId(PayCenterActivity.this, "recharge_return_to_game")), null)
                .show(getSupportFragmentManager(), "PayResultViewDialog");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LewanSDK.getInstance().getmRechargeCallBack() != null) {
                    LewanSDK.getInstance().getmRechargeCallBack().payFail(orderId, message);
                }
            }
        });
    }


    @Override
    public void currentPayHold(final String orderId, final String message) {
        PayResultViewDialog.newInstance(message, getResources().getString(ResUtil.getStringId(PayCenterActivity.this, "recharge_return_to_game")), null)
                .show(getSupportFragmentManager(), "PayResultViewDialog");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LewanSDK.getInstance().getmRechargeCallBack() != null) {
                    LewanSDK.getInstance().getmRechargeCallBack().payDealing();
                }
            }
        });

    }

    @Override
    public void rechargeSuccessClosePayDialog(String amount) {

    }

    @Override
    public void showSpiritMenu() {
        LewanSDK.getInstance().showSpiritMenu(this);
    }

    @Override
    public TitleBarLayout createTitleBar() {
        // The title bar is looked up and fully restyled on each call; initViews calls this once to
        // set the title.
        TitleBarLayout titleBarLayout = findViewById(ResUtil.getIdentifier(PayCenterActivity.this, "id", "tbl_account_layout"));
        titleBarLayout.setTitleLayoutBackground(getColorByName("white"));
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(ResUtil.getIdentifier(this, "drawable", "ic_jalvaza_lewan_sdk_bar_back"));
        titleBarLayout.setLeftImageIconSize(getDimenByName("dp_18"));

        titleBarLayout.setRightImage(0);//设置没有右侧图标
        titleBarLayout.setTitleSize(18);//设置标题文字大小
        titleBarLayout.setTitleColor(getColorByName("color_249dec"));
        titleBarLayout.setBottomLineStyle(true, getDimenByName("dp_2"), getColorByName("color_249dec"));

        // The back icon simply finishes the activity, with no result sent to the game.
        titleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return titleBarLayout;
    }

    /**
     * Builds the presenter with this activity as both context and callback view; startPay and the
     * Alipay runnable cast the inherited presenter to this type.
     */
    public PayCenterPresenter createPayPresenter() {
        return new PayCenterPresenter(this, this);
    }


}
