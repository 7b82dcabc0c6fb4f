/*
 * Plays a game's part against the SDK. onCreate builds two buttons, hands itself to LewanSDK and
 * calls initial. Init's onSuccess calls login, and login's onSuccess asks for the floating menu,
 * while charge and logout run only from their buttons. Every callback only logs under TAG, which
 * ExampleRun reads to follow progress.
 */
package com.jalvaza.sdk.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.api.callback.InitCallback;
import com.jalvaza.sdk.api.callback.LoginCallbackListener;
import com.jalvaza.sdk.api.callback.LoginOutCallback;
import com.jalvaza.sdk.api.callback.RechargeCallback;

/**
 * A game's side of the SDK: initialise it, log in, show the floating menu, pay and log out.
 */
public class GameActivity extends FragmentActivity {

    /**
     * Package-private so ExampleRun can read the log lines written under it.
     */
    static final String TAG = "LewanGame";

    /**
     * Package-private so ExampleRun can click them; set in onCreate, so they are null before it
     * runs.
     */
    Button chargeButton;
    Button logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        chargeButton = new Button(this);
        chargeButton.setText("充值 6 元");
        chargeButton.setOnClickListener(v -> charge());
        logoutButton = new Button(this);
        logoutButton.setText("注销");
        logoutButton.setOnClickListener(v -> logout());
        root.addView(chargeButton);
        root.addView(logoutButton);
        setContentView(root);

        final LewanSDK sdk = LewanSDK.getInstance();
        // Set before initial, so it is in place by the time init's callback starts login.
        sdk.setmFragAct(this);
        sdk.initial(this, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "init onSuccess");
                // Login is started only from here, so it never runs before init has reported
                // success.
                login();
            }

            @Override
            public void onFail(String error) {
                Log.i(TAG, "init onFail " + error);
            }
        });
    }

    private void login() {
        LewanSDK.getInstance().login(new LoginCallbackListener() {
            @Override
            public void onSuccess(String uid, String token) {
                Log.i(TAG, "login onSuccess uid=" + uid + " token=" + token);
                // Passes the activity itself; inside the anonymous listener, a plain this would be
                // the listener.
                LewanSDK.getInstance().showSpiritMenu(GameActivity.this);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "login onCancel");
            }

            @Override
            public void onFail(String error) {
                Log.i(TAG, "login onFail " + error);
            }
        });
    }

    private void charge() {
        // The arguments are fixed strings here; the result arrives through exactly one of the
        // three callbacks below.
        LewanSDK.getInstance().charge("role_1", "6", "example", new RechargeCallback() {
            @Override
            public void paySuccess() {
                Log.i(TAG, "paySuccess");
            }

            @Override
            public void payFail(String orderId, String message) {
                Log.i(TAG, "payFail " + orderId + " " + message);
            }

            @Override
            public void payDealing() {
                Log.i(TAG, "payDealing");
            }
        });
    }

    private void logout() {
        LewanSDK.getInstance().logout(new LoginOutCallback() {
            @Override
            public void exitSuccess() {
                Log.i(TAG, "logout exitSuccess");
            }
        });
    }
}
