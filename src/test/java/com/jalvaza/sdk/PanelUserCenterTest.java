/*
 * Exercises the panel's user-center tab. The tests bind a phone with an SMS code and its 60-second
 * countdown, unbind it after a warning, and change the password and log in with the new one. The
 * last test recharges coins and then reads the pay records. The mine helper logs in, opens the
 * panel at the floating menu's mine item and returns the user-center page, and the dialogs it
 * opens are found through that page's activity. Results are checked both in the views and in
 * UserStore, and resetRx removes the scheduler hook that the countdown test installs.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.view.BaseWarnDialog;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.mvp.view.login.FindAccountWayAndResetPwdDialog;
import com.jalvaza.sdk.mvp.view.login.LoginDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.RechargeLecoinDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.WeChatPayWebDialog;
import com.jalvaza.sdk.mvp.view.pay.record.PayRecordDialog;
import com.jalvaza.sdk.mvp.view.usercenter.BindPhoneDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserCenterDialog;
import com.jalvaza.sdk.widget.xlist.XListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

public class PanelUserCenterTest extends PanelTestCase {

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    private UserCenterDialog mine(String account, String password) {
        login(account, password);
        return tab(openPanel("spirit_menu_item_mine"), "sdk_mine", UserCenterDialog.class);
    }

    /**
     * Waits until the latest toast is exactly this text; an earlier toast with other text does not
     * satisfy it.
     */
    private void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bindPhoneWithSmsCodeAndCountdown() {
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler gets this test clock, so the countdown moves
        // only when the test triggers or advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        UserCenterDialog mine = mine("lewan002", "abc12345");
        click(mine.getView(), "ll_binding_phone_recharge_personal_dialog");
        View bind = page(mine.getActivity(), BindPhoneDialog.class).getView();
        TextView getCode = view(bind, "tv_bntVerificate");
        type(bind, "et_bindPhone", "13900000002");
        click(bind, "tv_bntVerificate");
        // triggerActions runs the tick due at time zero, which shows 60 seconds left and disables
        // the code button.
        clock.triggerActions();
        waitFor(() -> "剩余60秒".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());

        toast("验证码已发送");
        // A wrong code is refused with a toast and leaves the bind button enabled for another try.
        type(bind, "et_smsCode", "0000000");
        click(bind, "tv_bindPhone");
        toast("验证码错误");
        assertTrue(view(bind, "tv_bindPhone").isEnabled());

        // 59 more seconds leave 1 second, and the final second re-enables the button and restores
        // its original label.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        waitFor(() -> "剩余1秒".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        waitFor(getCode::isEnabled);
        assertEquals(res("forget_password_get_sms_code"), getCode.getText().toString());

        // server.smsCode gives the code sent to that number. Binding with it updates the masked
        // phone on the page and the stored mobile, then closes the dialog.
        type(bind, "et_smsCode", server.smsCode("13900000002"));
        click(bind, "tv_bindPhone");
        toast("绑定手机号码成功");
        assertEquals("139****0002(已绑定)", text(mine.getView(), "tv_bind_phone"));
        assertEquals("13900000002", UserStore.findByAccount("lewan002").get(0).getMobile());
        assertNull(find(mine.getActivity(), BindPhoneDialog.class));
    }

    @Test
    public void unbindPhoneAfterWarning() {
        // This account already has a bound phone, so the bind item warns first and then opens the
        // dialog with that number filled in and locked.
        UserCenterDialog mine = mine("lewan001", "123456");
        click(mine.getView(), "ll_binding_phone_recharge_personal_dialog");
        click(page(mine.getActivity(), BaseWarnDialog.class).getView(), "tv_warn_enSure");
        View unbind = page(mine.getActivity(), BindPhoneDialog.class).getView();
        assertEquals("13800000001", text(unbind, "et_bindPhone"));
        assertFalse(view(unbind, "et_bindPhone").isEnabled());
        click(unbind, "tv_bntVerificate");
        // The code can be read only after the request for it has reached the server.
        waitFor(() -> server.smsCode("13800000001") != null);
        type(unbind, "et_smsCode", server.smsCode("13800000001"));
        click(unbind, "tv_bindPhone");
        toast("解除手机号码成功");
        // Unbinding stores an empty mobile, so the next click skips the warning and opens the
        // dialog titled for binding.
        assertEquals("", UserStore.findByAccount("lewan001").get(0).getMobile());

        click(mine.getView(), "ll_binding_phone_recharge_personal_dialog");
        assertNull("no warning once unbound", find(mine.getActivity(), BaseWarnDialog.class));
        assertEquals(res("recharge_bind_phone"), text(page(mine.getActivity(), BindPhoneDialog.class).getView(), "title_bar_title"));
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        UserCenterDialog mine = mine("lewan001", "123456");
        click(mine.getView(), "ll_edit_password_recharge_personal_dialog");
        View change = page(mine.getActivity(), FindAccountWayAndResetPwdDialog.class).getView();
        assertTrue(text(change, "tv_resetAccountName").contains("lewan001"));
        // The field named et_passwordNewEdit is where the current password goes here: a wrong
        // value gives the old-password error, and the right one succeeds and closes the dialog.
        type(change, "et_passwordNewEdit", "badpass");
        type(change, "et_passwordNewEditAgain", "654321");
        click(change, "tv_resetSubmit");
        toast("原密码错误");
        type(change, "et_passwordNewEdit", "123456");
        click(change, "tv_resetSubmit");
        toast(res("edit_password_edit_success"));
        assertNull(find(mine.getActivity(), FindAccountWayAndResetPwdDialog.class));

        // After logout the new password must work on the login screen; the test waits for a third
        // event and expects it to be a login for this account.
        sdk.logout(null);
        View login = find(openLogin(sdk), LoginDialog.class).getView();
        type(login, "et_account", "lewan001");
        type(login, "et_password", "654321");
        click(login, "tv_login");
        waitFor(() -> events.size() > 2);
        assertTrue(events.get(2), events.get(2).startsWith("login:lewan001:"));
    }

    @Test
    public void leCoinRechargeThenPayRecords() {
        UserCenterDialog mine = mine("lewan001", "123456");
        MainActivity panel = (MainActivity) mine.getActivity();
        assertTrue(text(mine.getView(), "tv_le_coin_number").contains("0.00"));
        click(mine.getView(), "ll_consume_record_recharge_personal_dialog");
        View recharge = page(panel, RechargeLecoinDialog.class).getView();
        type(recharge, "et_recharge_lecoin_amount", "10");
        click(recharge, "rb_recharge_lecoin_wechat");
        click(recharge, "tv_recharge_lecoin_submit");
        WeChatPayWebDialog weChat = page(panel, WeChatPayWebDialog.class);
        // The order id is read from the payUrl argument of the WeChat page. Marking that order
        // paid before closing the page makes the close raise the balance to 10.00 and remove the
        // recharge dialog.
        server.markOrderPaid(Uri.parse(weChat.getArguments().getString("payUrl")).getQueryParameter("orderid"));
        click(weChat.getView(), "title_bar_right_image");
        waitFor(() -> text(mine.getView(), "tv_le_coin_number").contains("10.00"));
        assertNull(find(panel, RechargeLecoinDialog.class));

        click(mine.getView(), "ll_recharge_record_recharge_personal_dialog");
        // Child 0 lists game payments and child 1 lists coin recharges, so only the recharge just
        // made appears, in the second list.
        List<Fragment> records = page(panel, PayRecordDialog.class).getChildFragmentManager().getFragments();
        ListView game = view(records.get(0).getView(), "ls_cost_record_content_first");
        ListView leCoin = view(records.get(1).getView(), "ls_cost_record_content_first");
        waitFor(() -> rows(leCoin) == 1);
        assertEquals(0, rows(game));
        // With a header present, ListView's getAdapter returns the header-wrapping adapter, so
        // position 1 is the first record.
        View row = leCoin.getAdapter().getView(1, null, leCoin);
        assertEquals(res("adapter_record_lecoin_title"), text(row, "tv_record_item_name"));
        assertEquals(res("adapter_record_status_success"), text(row, "tv_record_item_status"));
        // A failed load-more on the records still asks for page 2 next.
        assertEquals("2", pageAfterFailedLoadMore((XListView) leCoin, "pay/records/lecoin"));
    }
}
