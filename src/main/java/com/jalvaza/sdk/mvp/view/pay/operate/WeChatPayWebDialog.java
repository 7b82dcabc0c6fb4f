/*
 * RechargeLecoinDialog creates this page with a pay_url and sets a RechargeCallback before showing
 * it. The WebView loads http and https links itself and hands any other scheme to an outside app
 * through an ACTION_VIEW intent. The close control runs closePage, which queries the order through
 * this page's own PayCenterPresenter. The presenter's answer arrives in one of the three
 * currentPay methods, and each one forwards it to the callback and dismisses. Back presses and
 * outside touches are set not to close it.
 */
package com.jalvaza.sdk.mvp.view.pay.operate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvaza.sdk.api.callback.RechargeCallback;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.presenter.pay.PayCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.mvp.view.pay.operateinterface.IPayCenterCallBackView;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

/**
 * WeChat pay page: the order's pay_url in a WebView. Its close control asks the server for the
 * state of the order (the pay_url's "orderid" query parameter) and reports paySuccess, payFail or
 * payDealing on the RechargeCallback, then closes.
 */
public class WeChatPayWebDialog extends BaseDialogView<PayCenterPresenter> implements IPayCenterCallBackView {

    /**
     * Optional: when setRechargeCallBack was never called it is null, and each result method only
     * dismisses.
     */
    private RechargeCallback rechargeCallback;
    /**
     * Set by the first close tap and not cleared in this class, so later taps are ignored while
     * the order query runs.
     */
    private boolean closing;

    public static WeChatPayWebDialog newInstance(String payUrl) {
        WeChatPayWebDialog dialog = new WeChatPayWebDialog();
        Bundle args = new Bundle();
        args.putString("payUrl", payUrl);
        dialog.setArguments(args);
        return dialog;
    }

    public void setRechargeCallBack(RechargeCallback callback) {
        this.rechargeCallback = callback;
    }

    @Override
    protected PayCenterPresenter createPresenter() {
        return new PayCenterPresenter(activity, this);
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_wechat_pay_web"), null);
        // Read once and captured by the close listener, so closePage parses the same URL that was
        // loaded.
        final String payUrl = getArguments() != null ? getArguments().getString("payUrl") : null;
        TitleBarLayout titleBar = initTitleBar(view, getStringByName("pay_wechat_title"), this);
        titleBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(payUrl);
            }
        });
        WebView webView = findView(view, "wv_wechat_pay");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets the WebView load the page itself; the prefix test also
                // matches https.
                if (url.startsWith("http")) {
                    return false;
                }
                // The pay page hands over to the WeChat app (weixin://...).
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // Reached when starting the activity throws, for example when no app handles
                    // the scheme; true is still returned, so the WebView stays on its page.
                    ToastUtil.showToast(activity, getStringByName("pay_wechat_not_installed"));
                }
                return true;
            }
        });
        // With no URL the WebView stays blank, and closePage then queries with a null order id.
        if (payUrl != null) {
            webView.loadUrl(payUrl);
        }
        return view;
    }

    private void closePage(String payUrl) {
        if (closing) {
            return;
        }
        closing = true;
        // The order id comes from the URL's query, so a pay_url ending in ?orderid=123&sign=x
        // gives "123"; when that parameter is absent, getQueryParameter gives null.
        presenter.queryOrder(payUrl != null ? Uri.parse(payUrl).getQueryParameter("orderid") : null);
    }

    @Override
    public void currentPaySuccess(String orderId, String message) {
        if (rechargeCallback != null) {
            rechargeCallback.paySuccess();
        }
        // The callback runs before the dismiss, so the opener handles the result while this page
        // is still showing.
        DialogManager.getInstance().dismiss(this);
    }

    @Override
    public void currentPayFail(String orderId, String message) {
        if (rechargeCallback != null) {
            rechargeCallback.payFail(orderId, message);
        }
        DialogManager.getInstance().dismiss(this);
    }

    @Override
    public void currentPayHold(String orderId, String message) {
        if (rechargeCallback != null) {
            rechargeCallback.payDealing();
        }
        DialogManager.getInstance().dismiss(this);
    }

    /** Not used here: this page creates no orders. */
    @Override
    public void createOrderAlipaySuccess(AliPayOrderInfo aliPayOrderInfo) {
    }

    /** Not used here: this page creates no orders. */
    @Override
    public void createOrderWeChatSuccess(WeChatOrderInfo weChatOrderInfo) {
    }

    /** Not used here: the order check of this page is not a LeCoin recharge. */
    @Override
    public void rechargeSuccessClosePayDialog(String amount) {
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Full screen, and back presses and outside touches are set not to cancel it.
        return new BaseDialogParams(activity).setFullScreen(true).setmCancelable(false)
                .setmCanceledOnTouchOutside(false);
    }
}
