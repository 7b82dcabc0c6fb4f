package com.jalvaza.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.api.callback.InitCallback;
import com.jalvaza.sdk.api.callback.LoginCallbackListener;
import com.jalvaza.sdk.db.DaoHelper;
import com.jalvaza.sdk.mvp.view.dialogs.DialogManager;
import com.jalvaza.sdk.mvp.view.login.LoginDialog;
import com.jalvaza.sdk.stub.LewanStubServer;
import com.jalvaza.sdk.utils.ResUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the SDK against the server stand-in: a fresh SDK, database and server per test, and helpers
 * that idle the main looper until the SDK's answers have come.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected LewanStubServer server;
    protected Application app;
    protected final List<String> events = new ArrayList<>();
    /** The controller of the activity that {@link #start()} built last. */
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        // These statics outlive a test in the same JVM. Clearing them gives each test a new SDK,
        // database session and dialog stack.
        reset(LewanSDK.class, "instance");
        reset(DaoHelper.class, "instance");
        reset(DaoHelper.class, "daoSession");
        reset(DialogManager.class, "instance");
        reset(DialogManager.class, "dialogStack");
        app = RuntimeEnvironment.getApplication();
        // There is a new server per test, so its accounts and orders start over each time.
        server = LewanStubServer.start();
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    /**
     * This works on static fields only: set(null, ...) on an instance field throws.
     */
    protected static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected void waitFor(Callable<Boolean> condition) {
        // The limit is 10 s. The condition is tried after each idle, and on timeout the failure
        // lists the events and the latest toast.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Runs whatever was posted to the main thread. The sleep below gives other threads
                // time.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out; events " + events + ", toast " + ShadowToast.getTextOfLatestToast());
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The game's init call, answered. */
    protected LewanSDK initSdk() {
        LewanSDK sdk = startInit();
        // Both the init callback and the initial info must have come before the SDK is used.
        waitFor(() -> !events.isEmpty() && sdk.getmInitialInfo() != null);
        return sdk;
    }

    /** The game's init call; its answer goes to events. */
    protected LewanSDK startInit() {
        return LewanSDK.getInstance().initial(app, new InitCallback() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFail(String error) {
                events.add("initFail:" + error);
            }
        });
    }

    /** The game's login callback: answers go to events. */
    protected final LoginCallbackListener loginListener = new LoginCallbackListener() {
        @Override
        public void onSuccess(String uid, String token) {
            events.add("login:" + uid + ":" + token);
        }

        @Override
        public void onFail(String msg) {
            events.add("loginFail:" + msg);
        }

        @Override
        public void onCancel() {
            events.add("loginCancel");
        }
    };

    /** The game's login call: the activity the SDK starts, built from its intent. */
    protected FragmentActivity openLogin(LewanSDK sdk) {
        sdk.login(loginListener);
        return (FragmentActivity) start();
    }

    /** Builds the activity whose start the SDK asked for last. */
    protected Activity start() {
        // Taking the intent removes it, so each started activity is built once. A second start
        // with nothing new fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started");
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, resume and becoming visible.
            controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What a device does with that activity once it finishes: pause, stop and destroy it. */
    protected void endIfFinishing() {
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog or page of that type, or null. */
    protected <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // Idles first so that pending fragment transactions are applied. Only fragments still
        // added count.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    protected <T extends View> T view(DialogFragment dialog, String idName) {
        return view(dialog.getView(), idName);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(View root, String idName) {
        return (T) root.findViewById(ResUtil.getId(app, idName));
    }

    protected void type(View root, String idName, String text) {
        ((TextView) view(root, idName)).setText(text);
    }

    protected String text(View root, String idName) {
        return ((TextView) view(root, idName)).getText().toString();
    }

    protected void click(View root, String idName) {
        view(root, idName).performClick();
        // Runs what the click posted to the main thread before the test looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen the SDK opens and waits for the game's callback. */
    protected FragmentActivity logIn(LewanSDK sdk, String account, String password) {
        FragmentActivity activity = openLogin(sdk);
        View root = find(activity, LoginDialog.class).getView();
        type(root, "et_account", account);
        type(root, "et_password", password);
        // The count is taken before the click, so only an event caused by this login ends the
        // wait.
        int before = events.size();
        click(root, "tv_login");
        waitFor(() -> events.size() > before);
        return activity;
    }

    /** Whether the floating menu is in the window manager. */
    protected boolean menuShown() {
        return spiritMenu() != null;
    }

    /** The floating menu's view in the window manager, or null. */
    protected View spiritMenu() {
        // The menu is added to the window manager, not to an activity, so it is found by its ball
        // view.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (view(v, "spirit_menu_ball") != null) {
                return v;
            }
        }
        return null;
    }
}
