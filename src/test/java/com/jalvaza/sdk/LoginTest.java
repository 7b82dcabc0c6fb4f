/*
 * Covers the login dialog from end to end against the test server. A password login must store the
 * token, the uid and the account, show the ball, and for an unauthenticated user hold the screen
 * with a forced real-name dialog until it succeeds. Input errors must be refused locally, and a
 * wrong password must come back as a failure. Saved accounts fill the fields and the drop-down
 * list. The remember-password box decides whether the password is stored. A separate test checks
 * that the event bus used by the login box never reports an error for unmatched or failing posts.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.view.login.LoginDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserAuthenticationDialog;
import com.jalvaza.sdk.rxbus.RxBus;
import com.jalvaza.sdk.utils.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

public class LoginTest extends SdkTestCase {

    @Test
    public void loginWithAccountAndPassword() {
        FragmentActivity activity = logIn(initSdk(), "lewan002", "abc12345");
        String token = SpUtil.getString(app, "key_token");
        assertFalse(token.isEmpty());
        // events[0] is the init callback, and events[1] is the login callback carrying the uid and
        // the token saved in preferences.
        assertEquals("login:lewan002:" + token, events.get(1));
        assertEquals("lewan002", SpUtil.getString(app, "key_user_uid"));
        // Exactly one stored record for the account, so logging in does not duplicate it.
        assertEquals(1, UserStore.findByAccount("lewan002").size());
        assertTrue(menuShown());
        // is_popup 1 and an unauthenticated user: the forced real-name dialog keeps the screen
        endIfFinishing();
        // The activity goes through stop and resume before the dialog is looked up, and the forced
        // dialog is expected to still be there.
        controller.pause().stop().start().resume();
        UserAuthenticationDialog auth = find(activity, UserAuthenticationDialog.class);
        assertEquals(UserAuthenticationDialog.TYPE_AUTH_FORCE, auth.getArguments().getInt("open_type"));
        assertEquals(0, UserStore.findByAccount("lewan002").get(0).getHas_authentication());
        type(auth.getView(), "et_authenticationName", "王小明");
        type(auth.getView(), "et_authenticationId", "11010519491231002X");
        click(auth.getView(), "tv_submitAuthenticationInfo");
        // A successful authentication finishes the activity that holds the dialog.
        waitFor(activity::isFinishing);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // The request body is form-encoded, so the ID is looked for as identity_code=value in the
        // raw text.
        String form = server.lastRequest("user/authentication").getBody().readUtf8();
        assertTrue(form, form.contains("identity_code=11010519491231002X"));
        assertEquals(1, UserStore.findByAccount("lewan002").get(0).getHas_authentication());
        endIfFinishing();
        // Authentication adds no login callback, so the count stays at the init and login events.
        assertEquals(2, events.size());
    }

    /** The bus that fills and clears the login box: posts that a subscriber can't take end no app. */
    @Test
    public void busPostsWithoutPayloadOrOfAnotherTypeCrashNothing() {
        List<Throwable> fatal = new ArrayList<>();
        // Errors that RxJava cannot deliver go to this list instead of the default handler, so the
        // test can assert that none arise.
        RxJavaPlugins.setErrorHandler(fatal::add);
        try {
            List<Object> got = new ArrayList<>();
            // A subscriber on code 7 takes only Strings, so the null post and the Integer post
            // must be dropped and only "found" must arrive.
            RxBus.getInstance().subscribe(app, 7, String.class, got::add);
            RxBus.getInstance().post(7, null);
            RxBus.getInstance().post(7, "found");
            RxBus.getInstance().post(7, 1);
            // A consumer that throws must not pass its error to the global handler either.
            RxBus.getInstance().subscribe(app, Long.class, o -> {
                throw new IllegalStateException("consumer failed");
            });
            RxBus.getInstance().post(1L);
            assertEquals("[found]", got.toString());
            assertEquals("[]", fatal.toString());
        } finally {
            // Resetting in finally stops the test handler from leaking into other tests.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void loginChecksInputAndReportsWrongPassword() {
        FragmentActivity activity = openLogin(initSdk());
        View root = find(activity, LoginDialog.class).getView();
        // Each row holds an account, a password and the expected toast; the third row fails only
        // because its five-character password is below six.
        String[][] cases = {{"", "abc12345", "请输入账号"}, {"lewan002", "", "请输入密码"},
                {"lewan002", "12345", "密码长度为6-20位"}};
        for (String[] c : cases) {
            type(root, "et_account", c[0]);
            type(root, "et_password", c[1]);
            click(root, "tv_login");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the three cases may reach the server.
        assertNull(server.lastRequest("user/login"));
        // The account field still holds lewan002 from the last case, so only the password changes
        // and the server reports it wrong.
        type(root, "et_password", "wrong123");
        click(root, "tv_login");
        waitFor(() -> events.size() > 1);
        assertEquals("loginFail:密码错误", events.get(1));
        // After the failure, the button is usable again and the ball stays hidden.
        assertTrue(view(root, "tv_login").isEnabled());
        assertFalse(menuShown());

        click(root, "title_bar_right_image");
        assertTrue(activity.isFinishing());
        // Closing the dialog finishes the activity and reports a cancel as the third event.
        assertEquals("loginCancel", events.get(2));
    }

    @Test
    public void savedAccountsDropDown() {
        LewanSDK sdk = initSdk();
        // lewan001 has a mobile number and no password at time 1000, and lewan002 has a password
        // at time 2000; the later one must be filled in.
        UserStore.saveUser(user("lewan001", "13800000001", "", 1000));
        UserStore.saveUser(user("lewan002", "", "abc12345", 2000));
        View root = find(openLogin(sdk), LoginDialog.class).getView();
        assertEquals("lewan002", text(root, "et_account"));
        assertEquals("abc12345", text(root, "et_password"));
        assertTrue(((CheckBox) view(root, "cb_savePwd")).isChecked());
        // The show-password box is disabled while a stored password is filled in, and enabled once
        // the field is empty.
        assertFalse(view(root, "cb_passowrd").isEnabled());

        click(root, "rl_account_layout");
        ListView list = view(shadowOf(app).getLatestPopupWindow().getContentView(), "account_popup_list");
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // Rows list the newest login first, and an account with a mobile number is shown by that
        // number.
        assertEquals("lewan002", text(adapter.getView(0, null, list), "account_popup_item_name"));
        assertEquals("13800000001", text(adapter.getView(1, null, list), "account_popup_item_name"));
        // Picking row 1 selects lewan001, which has no stored password, so the password field is
        // emptied and the remember box unchecked.
        list.performItemClick(null, 1, 1);
        assertEquals("13800000001", text(root, "et_account"));
        assertEquals("", text(root, "et_password"));
        assertFalse(((CheckBox) view(root, "cb_savePwd")).isChecked());
        assertTrue(view(root, "cb_passowrd").isEnabled());

        // Deleting the selected row removes one stored user and clears the account field.
        click(adapter.getView(1, null, list), "account_popup_item_delete");
        assertEquals(1, UserStore.findAllUsers().size());
        assertEquals("", text(root, "et_account"));
    }

    @Test
    public void rememberPasswordBoxDecidesWhatIsStored() {
        LewanSDK sdk = initSdk();
        FragmentActivity activity = logIn(sdk, "lewan001", "123456");
        // The remember box is checked by default, so the password is stored.
        assertEquals("123456", UserStore.findByAccount("lewan001").get(0).getPassword());
        // This user gets no real-name dialog after login.
        assertNull(find(activity, UserAuthenticationDialog.class));

        sdk.logout();
        View root = find((FragmentActivity) start(), LoginDialog.class).getView();
        // After logout, the login box is filled with this user's mobile number and stored
        // password.
        assertEquals("13800000001", text(root, "et_account"));
        assertEquals("123456", text(root, "et_password"));
        ((CheckBox) view(root, "cb_savePwd")).setChecked(false);
        click(root, "tv_login");
        waitFor(() -> events.size() > 2);
        assertEquals("", UserStore.findByAccount("lewan001").get(0).getPassword());
    }

    /**
     * Builds a saved user whose uid and username are the same name.
     */
    private static UserInfo user(String name, String mobile, String password, long time) {
        UserInfo user = new UserInfo();
        user.setUid(name);
        user.setUsername(name);
        user.setMobile(mobile);
        user.setPassword(password);
        user.setLastLoginTime(time);
        return user;
    }
}
