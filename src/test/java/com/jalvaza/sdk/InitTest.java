/*
 * Checks SDK start-up against the test server. The init callback must fire and the server's
 * initial info must be kept, and a first-use flag and request must follow. Login called from
 * inside the success callback must open the login screen. The init request must carry the device
 * and app parameters with a matching MD5 signature. A dead server must turn into a failure
 * callback and no info.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.api.callback.InitCallback;
import com.jalvaza.sdk.mvp.view.login.LoginDialog;
import com.jalvaza.sdk.utils.DeviceInfo;
import com.jalvaza.sdk.utils.SignUtil;
import com.jalvaza.sdk.utils.SpUtil;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.HttpUrl;

public class InitTest extends SdkTestCase {

    @Test
    public void initialise() {
        LewanSDK sdk = initSdk();
        // events records the callbacks seen so far, and here only init has fired.
        assertEquals("[init]", events.toString());
        assertEquals("乐玩三国", sdk.getmInitialInfo().getName());
        assertEquals(1, sdk.getmInitialInfo().getIs_popup());
        // The first-use flag is written asynchronously, so the test waits for it before checking
        // the request.
        waitFor(() -> app.getSharedPreferences(SpUtil.FILE_NAME, 0).getBoolean("key_first_use", false));
        assertNotNull(server.lastRequest("stat/first_use"));
    }

    @Test
    public void loginFromTheInitCallbackOpensTheLoginScreen() {
        LewanSDK sdk = LewanSDK.getInstance();
        // initial is called directly rather than through initSdk so that onSuccess itself can call
        // login.
        sdk.initial(app, new InitCallback() {
            @Override
            public void onSuccess() {
                sdk.login(loginListener);
            }

            @Override
            public void onFail(String error) {
                events.add("initFail:" + error);
            }
        });
        // Login starts an activity, so the test waits until one is queued before starting it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertNotNull(find((FragmentActivity) start(), LoginDialog.class));
    }

    @Test
    public void initRequestCarriesSignedParameters() throws Exception {
        initSdk();
        HttpUrl url = server.lastRequest("sdk/init").getRequestUrl();
        String imei = SpUtil.getString(app, "key_mobile_imei");
        // A non-empty IMEI keeps the next equality from passing on two empty values.
        assertFalse(imei.isEmpty());
        assertEquals(imei, url.queryParameter("imei"));
        assertEquals("1001", url.queryParameter("appid"));
        assertEquals("lewan", url.queryParameter("channel"));
        assertEquals("1", url.queryParameter("cid"));
        assertEquals("1.0", url.queryParameter("version"));
        assertEquals(DeviceInfo.networkMode, url.queryParameter("network_mode"));
        // The signed text is every parameter in alphabetical key order (appid, channel, cid, imei,
        // network_mode, version), joined with "&", with "&key=" and the app key appended.
        String signed = "appid=1001&channel=lewan&cid=1&imei=" + imei + "&network_mode=" + DeviceInfo.networkMode
                + "&version=1.0&key=" + SignUtil.APP_KEY;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        // The digest is read as a positive BigInteger and formatted with %032x, so leading zero
        // bytes still give 32 lowercase hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), url.queryParameter("signature"));
    }

    @Test
    public void initFailsWhenServerIsDown() {
        server.shutdown();
        // After shutdown, the lewan.server property is set to the stopped server's URL, so the
        // init request cannot connect.
        System.setProperty("lewan.server", server.url());
        LewanSDK sdk = startInit();
        waitFor(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("initFail:"));
        // After a failure no initial info is kept.
        assertNull(sdk.getmInitialInfo());
    }
}
