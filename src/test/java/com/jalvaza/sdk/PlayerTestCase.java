package com.jalvaza.sdk;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.api.callback.RechargeCallback;
import com.jalvaza.sdk.mvp.view.activity.paycenter.PayCenterActivity;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Login, charge and setup helpers of the recovery, pay, notify-url and message-push tests. */
public abstract class PlayerTestCase extends SdkTestCase {

    /** Logs in through the login screen; events are cleared afterwards. */
    protected LewanSDK login(String account, String password) {
        LewanSDK sdk = initSdk();
        logIn(sdk, account, password);
        // Event 0 is the init answer that initSdk waited for, so the login answer is event 1.
        // Clearing lets each test read its own events from index 0.
        if (!events.get(1).startsWith("login:")) {
            fail(events.toString());
        }
        events.clear();
        return sdk;
    }

    /** The game's pay callback: answers go to events. */
    protected final RechargeCallback recharge = new RechargeCallback() {
        @Override
        public void paySuccess() {
            events.add("paySuccess");
        }

        @Override
        public void payFail(String orderId, String message) {
            events.add("payFail:" + message);
        }

        @Override
        public void payDealing() {
            events.add("payDealing");
        }
    };

    /** The game's charge call: the pay center it opens. */
    protected PayCenterActivity charge(LewanSDK sdk, String money) {
        sdk.charge("cp001", money, "ext", recharge);
        return (PayCenterActivity) start();
    }

    protected View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected String str(String name) {
        return ResUtil.getString(app, name);
    }

    /** Waits, without running the main looper, until the server has answered a request to path. */
    protected void awaitRequest(String path) throws InterruptedException {
        // This waits at most 1000 sleeps of 10 ms, about 10 s, the same limit as waitFor.
        for (int i = 0; i < 1000 && server.lastRequest(path) == null; i++) {
            Thread.sleep(10);
        }
        if (server.lastRequest(path) == null) {
            fail("no request " + path);
        }
    }

    /** The data of a direct call to the server (setup only). */
    protected JsonElement call(String pathAndQuery) throws Exception {
        Request request = new Request.Builder().url(server.url() + pathAndQuery).build();
        // A fresh client, not the SDK's, so nothing the SDK saves or sends along is involved. The
        // result is null when the answer has no data.
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new JsonParser().parse(body).getAsJsonObject().get("data");
    }

    /** The id of the logged-in user's newest order of that kind ("game" or "lecoin"). */
    protected String lastOrderId(String kind) throws Exception {
        // The token saved under key_token picks the user. An empty record list makes get(0) throw.
        return call("sdk/pay/records/" + kind + "?token=" + SpUtil.getString(app, "key_token"))
                .getAsJsonArray().get(0).getAsJsonObject().get("orderid").getAsString();
    }
}
