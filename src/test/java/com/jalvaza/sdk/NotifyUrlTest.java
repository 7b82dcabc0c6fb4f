/*
 * Checks that a notify URL set on the SDK is sent as notify_url in the form of a third-party pay
 * order.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;

import com.jalvaza.sdk.api.LewanSDK;

import org.junit.Test;

import okhttp3.HttpUrl;

public class NotifyUrlTest extends PlayerTestCase {

    @Test
    public void thirdPartyOrderCarriesTheNotifyUrlSet() {
        LewanSDK sdk = login("lewan001", "123456");
        sdk.setNotifyUrl("https://game.example/pay/notify");
        click(root(charge(sdk, "6")), "tv_startPay");
        waitFor(() -> !events.isEmpty());
        String form = server.lastRequest("sdk/pay/order/alipay").getBody().readUtf8();
        // The form body is decoded by putting it after a dummy URL's "?" so HttpUrl can read its
        // parameters.
        assertEquals("https://game.example/pay/notify", HttpUrl.get("http://form/?" + form).queryParameter("notify_url"));
    }
}
