/*
 * Drives the real-name dialog opened with TYPE_AUTH for a user whose token is "expired". A bad
 * name or a bad ID must be refused by a toast without any request. A well-formed submission
 * reaches the server, whose refusal then shows an error line and leaves the submit button usable.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.view.usercenter.UserAuthenticationDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AuthenticationTest extends SdkTestCase {

    /**
     * The ID that passes the dialog's check in this test; the second submit uses a string that
     * differs from it only in the last character and is refused.
     */
    private static final String ID = "11010519491231002X";

    @Test
    public void invalidNameOrIdAndServerRefusal() {
        FragmentActivity activity = openLogin(initSdk());
        UserInfo user = new UserInfo();
        user.setToken("expired");
        UserAuthenticationDialog.newInstance(user, UserAuthenticationDialog.TYPE_AUTH)
                .show(activity.getSupportFragmentManager(), "auth");
        View root = find(activity, UserAuthenticationDialog.class).getView();
        // A three-letter Latin name is refused, so the name check is not a length test alone.
        submit(root, "Tom", ID);
        assertEquals("请输入2-20位的真实姓名", ShadowToast.getTextOfLatestToast());
        submit(root, "张三", "110105194912310021");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // Both refusals happen before any network call.
        assertNull(server.lastRequest("user/authentication"));

        // 18 characters: within the caller's 2-20, so the request is sent
        submit(root, "阿卜杜热合曼·买买提艾力·吐尔逊古丽", ID);
        View error = view(root, "tv_submitAuthenticationError");
        // The request is asynchronous, so the error text is read only once its view becomes
        // visible.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("*请先登录", text(root, "tv_submitAuthenticationError"));
        // The button is enabled again after the failure, so the user can retry.
        assertTrue(view(root, "tv_submitAuthenticationInfo").isEnabled());
    }

    /**
     * Each call types over both fields before clicking, so earlier input never carries over.
     */
    private void submit(View root, String name, String id) {
        type(root, "et_authenticationName", name);
        type(root, "et_authenticationId", id);
        click(root, "tv_submitAuthenticationInfo");
    }
}
