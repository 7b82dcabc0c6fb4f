/*
 * Drives the pay center that a charge call opens, one channel at a time. It covers Alipay
 * cancelled, paid, still dealing, and reported paid while the order is unpaid, plus the WeChat
 * page closed. It also covers LeCoin short of balance leading to a recharge, LeCoin paid from
 * balance after one bind-phone prompt, and the amount check in charge. chooseChannel picks a
 * channel by its position in the select dialog. payAndWait clears events before paying, so
 * events.get(0) is that payment's outcome.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.view.activity.paycenter.PayCenterActivity;
import com.jalvaza.sdk.mvp.view.pay.operate.PayChannelSelectDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.PayResultViewDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.RechargeLecoinDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.WeChatPayWebDialog;
import com.jalvaza.sdk.mvp.view.usercenter.BindPhoneDialog;

import org.junit.Test;

public class PayTest extends PlayerTestCase {

    private PayCenterActivity pay;

    private void chargeAs(String account, String password, String money) {
        LewanSDK sdk = login(account, password);
        pay = charge(sdk, money);
    }

    private void chooseChannel(int index) {
        click(root(pay), "ll_selectChannel");
        ViewGroup ways = view(find(pay, PayChannelSelectDialog.class), "ll_pay_way_list");
        ways.getChildAt(index).performClick();
    }

    private void payAndWait() {
        events.clear();
        click(root(pay), "tv_startPay");
        waitFor(() -> !events.isEmpty());
    }

    private String resultText() {
        return ((TextView) view(find(pay, PayResultViewDialog.class), "tv_pay_result_content")).getText().toString();
    }

    @Test
    public void chargeByAlipayUnpaidReportsFailAndReturnsToGame() {
        chargeAs("lewan001", "123456", "6");
        assertEquals("￥6元", ((TextView) view(root(pay), "tv_payTotalAmount")).getText().toString());
        payAndWait();
        // With no status set on PayTask, the Alipay step ends as a user cancel, shown both as a
        // payFail event and on the result page. The result button then finishes the pay center.
        assertEquals("payFail:" + str("pay_result_fail") + "：用户中途取消", events.get(0));
        assertEquals(str("pay_result_fail") + "：用户中途取消", resultText());
        click(find(pay, PayResultViewDialog.class).getView(), "tv_pay_result_button");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayHeldPaidAndPaidButUnconfirmed() throws Exception {
        chargeAs("lewan001", "123456", "6");
        // The pay click and the wait are split, so the order is marked paid after its Alipay order
        // request; status 9000 on a paid order gives paySuccess.
        PayTask.setNextResultStatus("9000");
        view(root(pay), "tv_startPay").performClick();
        awaitRequest("sdk/pay/order/alipay");
        server.markOrderPaid(lastOrderId("game"));
        waitFor(() -> !events.isEmpty());
        assertEquals("paySuccess", events.get(0));
        assertEquals(str("pay_result_success"), resultText());

        // Status 8000 is reported as payDealing.
        PayTask.setNextResultStatus("8000");
        payAndWait();
        assertEquals("payDealing", events.get(0));

        // Status 9000 again, but this new order was never marked paid, so it fails as unpaid.
        PayTask.setNextResultStatus("9000");
        payAndWait();
        assertEquals("payFail:订单未支付", events.get(0));
    }

    @Test
    public void weChatPageClosedReportsOrderState() {
        chargeAs("lewan001", "123456", "6");
        chooseChannel(1);
        click(root(pay), "tv_startPay");
        waitFor(() -> find(pay, WeChatPayWebDialog.class) != null);
        WeChatPayWebDialog page = find(pay, WeChatPayWebDialog.class);
        assertNotNull(server.lastRequest("sdk/pay/order/wechat"));
        events.clear();
        // Closing the WeChat page while its order is unpaid reports the failure and removes the
        // page.
        click(page.getView(), "title_bar_right_image");
        waitFor(() -> !events.isEmpty());
        assertEquals("payFail:订单未支付", events.get(0));
        assertNull(find(pay, WeChatPayWebDialog.class));
    }

    @Test
    public void leCoinShortageLeadsToLeCoinRecharge() throws Exception {
        chargeAs("lewan001", "123456", "6");
        chooseChannel(2);
        click(root(pay), "tv_startPay");
        // A LeCoin pay without enough balance stops before any order request and shows the
        // shortage text. Its button then opens a recharge prefilled with the 6 that the charge
        // needs.
        assertEquals(str("lewan_recharge_balance_non_enough_tips"), resultText());
        assertNull(server.lastRequest("sdk/pay/order/lecoin"));
        click(find(pay, PayResultViewDialog.class).getView(), "tv_pay_result_button");
        RechargeLecoinDialog dialog = find(pay, RechargeLecoinDialog.class);
        assertEquals("6", ((TextView) view(dialog, "et_recharge_lecoin_amount")).getText().toString());

        PayTask.setNextResultStatus("9000");
        view(dialog, "tv_recharge_lecoin_submit").performClick();
        awaitRequest("sdk/pay/order/alipay");
        // This Alipay order is a coin recharge, so its id is looked up as lecoin. Once it is paid,
        // the dialog closes and the stored amount becomes 6.00.
        server.markOrderPaid(lastOrderId("lecoin"));
        waitFor(() -> find(pay, RechargeLecoinDialog.class) == null);
        assertEquals("6.00", UserStore.findByAccount("lewan001").get(0).getAmount());
    }

    @Test
    public void leCoinPaysFromBalanceAfterOneBindPhonePrompt() {
        // The account is credited 10 coins, but its first LeCoin pay opens the bind dialog and
        // sends no order.
        server.creditLeCoin("lewan002", "10");
        chargeAs("lewan002", "abc12345", "6");
        chooseChannel(2);
        click(root(pay), "tv_startPay");
        BindPhoneDialog bind = find(pay, BindPhoneDialog.class);
        assertNotNull(bind);
        assertNull(server.lastRequest("sdk/pay/order/lecoin"));
        bind.dismiss();

        // Dismissing the prompt is enough: the second pay skips it and succeeds, and 10 minus 6
        // leaves 4.00 stored.
        payAndWait();
        assertEquals("paySuccess", events.get(0));
        assertNull(find(pay, BindPhoneDialog.class));
        assertEquals("4.00", UserStore.findByAccount("lewan002").get(0).getAmount());
    }

    @Test
    public void chargeChecksAmountButNotRemark() {
        LewanSDK sdk = login("lewan001", "123456");
        // An empty or non-numeric amount starts no activity, while a numeric amount starts the pay
        // center even with null in the other string arguments.
        sdk.charge("cp001", "", "ext", recharge);
        sdk.charge("cp001", "6元", "ext", recharge);
        assertNull(shadowOf(app).getNextStartedActivity());
        sdk.charge(null, "6", null, recharge);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
