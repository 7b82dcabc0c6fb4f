package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.mvp.view.login.LoginDialog;

import org.junit.Test;

public class LoginJobTest extends SdkTestCase {

    @Test
    public void loginWithAccountAndPassword() {
        LewanSDK sdk = initSdk();
        FragmentActivity activity = openLogin(sdk);
        LoginDialog dialog = find(activity, LoginDialog.class);
        assertNotNull(dialog);
        View root = dialog.getView();
        type(root, "et_account", "lewan002");
        type(root, "et_password", "abc12345");
        click(root, "tv_login");
        waitFor(() -> events.size() > 1);
        assertTrue(events.get(1), events.get(1).startsWith("login:lewan002:"));
    }
}
