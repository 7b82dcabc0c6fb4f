/*
 * Drives the SDK's "forgot account or password" screens inside the login activity and checks the
 * toasts, the next dialog and the server's requests. Each test starts with openRecovery or
 * findAccountBy, which store the activity that find and loginAccountField read afterwards. The
 * tests expect the server's data to bind 13800000001 to lewan001 and to leave 13900000000 unbound.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.mvp.view.login.FindAccountByPhoneNumberDialog;
import com.jalvaza.sdk.mvp.view.login.FindAccountByRechargeRecordDialog;
import com.jalvaza.sdk.mvp.view.login.FindAccountSuccessDialog;
import com.jalvaza.sdk.mvp.view.login.FindAccountWayAndResetPwdDialog;
import com.jalvaza.sdk.mvp.view.login.ForgetAccountPwdDialog;
import com.jalvaza.sdk.mvp.view.login.LoginDialog;
import com.jalvaza.sdk.mvp.view.login.PwdFindBackSMSCodeDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.PayChannelSelectDialog;
import com.jalvaza.sdk.widget.timepicker.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecoveryTest extends PlayerTestCase {

    /**
     * Set by openRecovery. It is null until that runs, so every helper below needs it to have run
     * first.
     */
    private FragmentActivity activity;

    /** Login screen → "forgot account or password" → the entry of that id. */
    private void openRecovery(String entry) {
        // initSdk waits until the init answer arrives, and openLogin builds the activity that the
        // SDK started.
        activity = openLogin(initSdk());
        click(find(activity, LoginDialog.class).getView(), "tv_forget_accountPwd");
        click(find(activity, ForgetAccountPwdDialog.class).getView(), entry);
    }

    /** … → "find account" → the way of that id. */
    private FragmentActivity findAccountBy(String way) {
        openRecovery("tv_find_back_account");
        click(find(activity, FindAccountWayAndResetPwdDialog.class).getView(), way);
        return activity;
    }

    /**
     * find gives null once the login dialog is no longer added, so this throws a
     * NullPointerException if it is called while another dialog has replaced the login dialog.
     */
    private String loginAccountField() {
        return ((TextView) view(find(activity, LoginDialog.class), "et_account")).getText().toString();
    }

    @Test
    public void findAccountByMobileFillsLoginField() {
        View root = find(findAccountBy("tv_find_accountByPhone"), FindAccountByPhoneNumberDialog.class).getView();
        type(root, "et_find_accountNumberEdit", "13800000001");
        click(root, "tv_find_accountNumberSubmit");
        // The lookup is answered asynchronously; waitFor idles the main looper until the success
        // dialog is added.
        waitFor(() -> find(activity, FindAccountSuccessDialog.class) != null);
        FindAccountSuccessDialog success = find(activity, FindAccountSuccessDialog.class);
        assertEquals("lewan001", ((TextView) view(success, "find_successAccountName")).getText().toString());
        // Going back to login closes the success dialog and carries the found name into the login
        // field, as the next two asserts check.
        click(success.getView(), "find_successBackToLogin");
        assertNull(find(activity, FindAccountSuccessDialog.class));
        assertEquals("lewan001", loginAccountField());
    }

    @Test
    public void findAccountByMobileRejectsEmptyAndUnknownNumbers() {
        FindAccountByPhoneNumberDialog dialog = find(findAccountBy("tv_find_accountByPhone"), FindAccountByPhoneNumberDialog.class);
        click(dialog.getView(), "tv_find_accountNumberSubmit");
        // This is asserted right after the click without waiting, so the empty number is rejected
        // before any answer from the server is needed.
        assertEquals(str("input_phone_empty_tip"), ShadowToast.getTextOfLatestToast());
        type(dialog.getView(), "et_find_accountNumberEdit", "13900000000");
        click(dialog.getView(), "tv_find_accountNumberSubmit");
        // An unbound number gets the server's error message as a toast, and the dialog stays open.
        waitFor(() -> "该手机号未绑定任何账号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(find(activity, FindAccountSuccessDialog.class));
        assertTrue(dialog.isAdded());
    }

    @Test
    public void findAccountByRechargeRecord() throws Exception {
        // Setup outside the UI. It takes a token, credits 6 LeCoin and pays a 6 LeCoin order, so
        // one paid order of today exists for lewan002.
        String token = call("sdk/user/login?username=lewan002&password=abc12345").getAsJsonObject().get("token").getAsString();
        server.creditLeCoin("lewan002", "6");
        call("sdk/pay/order/lecoin?amount=6&token=" + token);
        FindAccountByRechargeRecordDialog dialog = find(findAccountBy("tv_find_accountByRechargeInfo"), FindAccountByRechargeRecordDialog.class);
        View root = dialog.getView();

        // Each submit before a field is filled shows that field's prompt, in the order channel,
        // time, order number, amount.
        click(root, "tv_find_accountRechargeSubmit");
        assertEquals(str("recharge_type_name_tips"), ShadowToast.getTextOfLatestToast());
        click(root, "tv_find_accountRechargeType");
        ViewGroup ways = view(find(activity, PayChannelSelectDialog.class), "ll_pay_way_list");
        // The channel dialog lists three ways. The third is LeCoin, as the label check below
        // shows.
        assertEquals(3, ways.getChildCount());
        ways.getChildAt(2).performClick();
        assertEquals(str("pay_way_lecoin"), ((TextView) view(root, "tv_find_accountRechargeType")).getText().toString());

        click(root, "tv_find_accountRechargeSubmit");
        assertEquals(str("find_account_select_time_tips"), ShadowToast.getTextOfLatestToast());
        click(root, "tv_find_accountRechargeDateTime");
        click(find(activity, DatePickerDialog.class).getView(), "date_picker_confirm");
        // The picker's confirmed value is written as yyyy-MM-dd HH:mm. The match at 197 also needs
        // its day to be the order's day.
        assertTrue(((TextView) view(root, "tv_find_accountRechargeDateTime")).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        click(root, "tv_find_accountRechargeSubmit");
        assertEquals(str("recharge_order_number_tips"), ShadowToast.getTextOfLatestToast());
        // A non-empty but wrong order number passes the local check and matches no order by id.
        type(root, "et_find_accountRechargeOrderNumber", "unknown");
        click(root, "tv_find_accountRechargeSubmit");
        assertEquals(str("find_account_recharge_amount_tips"), ShadowToast.getTextOfLatestToast());
        // Amount 7 differs from the paid 6, so no record matches and the server's "not found"
        // toast appears.
        type(root, "et_find_accountRechargeAmount", "7");
        click(root, "tv_find_accountRechargeSubmit");
        waitFor(() -> "未找到匹配的充值记录".equals(ShadowToast.getTextOfLatestToast()));

        // Matched by channel, day and amount (the order number is wrong).
        type(root, "et_find_accountRechargeAmount", "6");
        click(root, "tv_find_accountRechargeSubmit");
        waitFor(() -> find(activity, FindAccountSuccessDialog.class) != null);
        // The LeCoin channel is sent as pay_type 36.
        assertEquals("36", server.lastRequest("find/recharge").getRequestUrl().queryParameter("pay_type"));
        assertEquals("lewan002", ((TextView) view(find(activity, FindAccountSuccessDialog.class), "find_successAccountName")).getText().toString());
    }

    @Test
    public void resetPasswordBySmsCodeThenLogin() {
        openRecovery("tv_find_back_pwd");
        View root = find(activity, PwdFindBackSMSCodeDialog.class).getView();
        // The button is kept to watch its enabled state through both sends.
        TextView getCode = view(root, "tv_findPwdGetCode");
        type(root, "et_findPwdMobile", "13900000000");
        getCode.performClick();
        // The button is disabled while a send is pending. After the failed send it becomes enabled
        // again, and the failure toast carries the server's message after its prefix.
        assertFalse(getCode.isEnabled());
        waitFor(() -> getCode.isEnabled());
        assertEquals("验证码发送失败:该手机号未绑定任何账号", ShadowToast.getTextOfLatestToast());

        type(root, "et_findPwdMobile", "13800000001");
        click(root, "tv_findPwdGetCode");
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the button stays disabled.
        assertFalse(getCode.isEnabled());
        String code = server.smsCode("13800000001");
        assertNotNull(code);

        // Prefixing "1" gives a wrong code, so the reset dialog must not open.
        type(root, "et_findPwdSmsCode", "1" + code);
        click(root, "tv_findPwdNext");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(find(activity, FindAccountWayAndResetPwdDialog.class));

        type(root, "et_findPwdSmsCode", code);
        click(root, "tv_findPwdNext");
        waitFor(() -> find(activity, FindAccountWayAndResetPwdDialog.class) != null);
        View reset = find(activity, FindAccountWayAndResetPwdDialog.class).getView();
        type(reset, "et_passwordNewEdit", "newpass1");
        type(reset, "et_passwordNewEditAgain", "newpass1");
        click(reset, "tv_resetSubmit");
        // A matching pair of new passwords closes the reset dialog with the success toast.
        waitFor(() -> find(activity, FindAccountWayAndResetPwdDialog.class) == null);
        assertEquals(str("edit_password_edit_success"), ShadowToast.getTextOfLatestToast());

        // After the reset, the login field already holds the account bound to that mobile.
        assertEquals("lewan001", loginAccountField());
        View login = find(activity, LoginDialog.class).getView();
        type(login, "et_password", "newpass1");
        click(login, "tv_login");
        waitFor(() -> events.size() > 1);
        // events[0] is "init", so the login answer is at index 1.
        assertTrue(events.get(1), events.get(1).startsWith("login:lewan001:"));
    }
}
