/*
 * Checks both forms of logout. Plain logout hides the ball and starts the login screen, from which
 * the saved credentials log in again. Logout with a callback runs the callback at once, clears the
 * uid and starts nothing, while login can still be opened later. In between, a login call while
 * already logged in must start nothing and only replace the stored callback.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.api.callback.LoginCallbackListener;
import com.jalvaza.sdk.mvp.view.login.LoginDialog;

import org.junit.Test;

public class LogoutTest extends SdkTestCase {

    @Test
    public void logoutInBothForms() {
        LewanSDK sdk = initSdk();
        logIn(sdk, "lewan001", "123456");
        assertTrue(menuShown());
        // Plain logout hides the ball and starts the login screen fetched next.
        sdk.logout();
        assertFalse(menuShown());
        View root = find((FragmentActivity) start(), LoginDialog.class).getView();
        // The fields are prefilled from the stored account, so clicking login alone signs in
        // again.
        click(root, "tv_login");
        waitFor(() -> events.size() > 2);
        assertTrue(events.get(2), events.get(2).startsWith("login:lewan001:"));
        assertTrue(menuShown());
        // logged in: a second login call opens nothing and keeps the new callback
        LoginCallbackListener second = new LoginCallbackListener() {
            public void onSuccess(String uid, String token) { }

            public void onCancel() { }

            public void onFail(String error) { }
        };
        sdk.login(second);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertSame(second, sdk.getmLoginCallListener());

        // The callback has already run when logout returns, since events[3] is read right away.
        sdk.logout(() -> events.add("exit"));
        assertEquals("exit", events.get(3));
        assertEquals("", sdk.getmUid());
        assertFalse(menuShown());
        // Unlike the plain form, this logout starts no login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(find(openLogin(sdk), LoginDialog.class));
    }
}
