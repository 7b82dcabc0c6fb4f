/*
 * Covers quick registration started from the login dialog's title text. openRegister stores the
 * activity and reads the proposed name (lw plus six digits) from the register dialog. submit fills
 * both password fields and clicks register. The tests then check toasts, the result dialog, the
 * login callback in events, the locally stored password, the bind-phone and authentication
 * prompts, the floating menu and the notice after login.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.view.login.LoginDialog;
import com.jalvaza.sdk.mvp.view.login.RegisterDialog;
import com.jalvaza.sdk.mvp.view.login.RegisterResultViewDialog;
import com.jalvaza.sdk.mvp.view.strategy.NoticeAfterLoginDialog;
import com.jalvaza.sdk.mvp.view.usercenter.BindPhoneDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserAuthenticationDialog;
import com.jalvaza.sdk.utils.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends SdkTestCase {

    private FragmentActivity activity;
    private String name;

    @Test
    public void quickRegistration() {
        View root = openRegister();
        submit(root, "abc12345", "abc12345");
        waitFor(() -> find(activity, RegisterResultViewDialog.class) != null);
        View result = find(activity, RegisterResultViewDialog.class).getView();
        // The success text carries the name read at 336.
        assertEquals("注册成功，账号: " + name, text(result, "tv_content_recharge_result_dialog"));
        assertEquals("进入游戏", text(result, "btn_function_recharge_result_dialog"));
        assertNotNull(find(activity, BindPhoneDialog.class));
        assertNotNull(find(activity, UserAuthenticationDialog.class));
        // back from the background: the prompts are not shown again
        controller.pause().stop().start().resume();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BindPhoneDialog || f instanceof UserAuthenticationDialog).count());

        click(result, "btn_function_recharge_result_dialog");
        waitFor(() -> events.size() > 1);
        // events[0] is "init"; the token must equal the one the SDK saved under key_token.
        assertEquals("login:" + name + ":" + SpUtil.getString(app, "key_token"), events.get(1));
        // The password is stored locally for the registered name.
        assertEquals("abc12345", UserStore.findByAccount(name).get(0).getPassword());
        assertTrue(menuShown());
        assertNotNull(find(activity, NoticeAfterLoginDialog.class));
    }

    @Test
    public void registrationChecksPasswordsAndTakenName() {
        View root = openRegister();
        // Each row holds a password, the repeated password and the expected toast. All are
        // rejected locally, as 304 shows: no register request reaches the server.
        String[][] cases = {{"", "", "请输入密码"}, {"12345", "12345", "密码长度为6-20位"},
                {"abc12345", "", "请再次输入密码"}, {"abc12345", "abc12346", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            submit(root, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(server.lastRequest("user/register"));
        // Taking the proposed name on the server makes the next valid submit fail with "already
        // registered".
        server.addAccount(name, "other123", null);
        submit(root, "abc12345", "abc12345");
        waitFor(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(find(activity, RegisterResultViewDialog.class));
    }

    @Test
    public void quickRegistrationAfterLogoutOfADestroyedLogin() {
        LewanSDK sdk = initSdk();
        logIn(sdk, "lewan002", "abc12345");
        // The first login's activity is destroyed before logout, so registering runs in a fresh
        // activity built by start.
        controller.pause().stop().destroy();
        sdk.logout();
        View root = openRegister((FragmentActivity) start());
        submit(root, "abc12345", "abc12345");
        waitFor(() -> find(activity, RegisterResultViewDialog.class) != null);
        click(find(activity, RegisterResultViewDialog.class).getView(), "btn_function_recharge_result_dialog");
        // Index 0 is "init", 1 is the first login and 2 is the login that follows registration.
        waitFor(() -> events.size() > 2);
        assertEquals("login:" + name + ":" + SpUtil.getString(app, "key_token"), events.get(2));
    }

    private View openRegister() {
        return openRegister(openLogin(initSdk()));
    }

    /** The login title's quick-register text, answered with a free name. */
    private View openRegister(FragmentActivity login) {
        activity = login;
        click(find(activity, LoginDialog.class).getView(), "title_bar_right_text");
        waitFor(() -> find(activity, RegisterDialog.class) != null);
        // The register dialog replaces the login dialog rather than opening over it.
        assertNull(find(activity, LoginDialog.class));
        View root = find(activity, RegisterDialog.class).getView();
        // The label starts with "账号：", which uses a full-width colon; the name follows it.
        name = text(root, "tv_registerAccount").substring("账号：".length());
        assertTrue(name, name.matches("lw\\d{6}"));
        return root;
    }

    private void submit(View root, String password, String again) {
        type(root, "et_registerPassword", password);
        type(root, "et_registerPasswordAgain", again);
        click(root, "tv_registerSubmit");
    }
}
