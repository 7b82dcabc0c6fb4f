/*
 * Drives the whole SDK flow in one Robolectric test. It starts LewanStubServer and builds
 * GameActivity, then handles each screen the SDK opens. Robolectric records started activities
 * without launching them, so the test takes each launch intent from the shadow application and
 * builds that activity by hand. waitFor is the only pacing step: it idles the main looper, echoes
 * new GameActivity.TAG log lines and polls a condition. Its printed counter is shared across
 * calls, so each game line is printed once.
 */
package com.jalvaza.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.sdk.stub.LewanStubServer;
import com.jalvaza.sdk.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command: runs {@link GameActivity} under Robolectric against the server stand-in,
 * logs in with the stand-in's account lewan001, opens the pay center and logs out, printing the
 * game's callbacks and saving what the SDK shows as PNGs under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleRun {

    /**
     * Relative to the working directory; run() creates it before the first save so
     * FileOutputStream can open files in it.
     */
    private final File screens = new File("target/screens");
    /**
     * Count of GameActivity.TAG log entries already echoed; waitFor prints only entries from this
     * index onward.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // Started first; the finally below shuts it down even when a wait times out or a cast
        // fails.
        LewanStubServer server = LewanStubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        screens.mkdirs();
        try {
            // setup() runs create, start and resume, so GameActivity's onCreate hands itself to
            // the SDK and calls initial before this returns.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // peek leaves the intent queued so start() below can consume it; this passes once the
            // SDK has started any activity.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            FragmentActivity login = (FragmentActivity) start(app);
            // shown() throws IllegalStateException if no DialogFragment in the activity has a
            // dialog yet.
            DialogFragment loginDialog = (DialogFragment) shown(login);
            save(loginDialog, "01-login.png");

            View root = loginDialog.getView();
            ((TextView) root.findViewById(ResUtil.getId(app, "et_account"))).setText("lewan001");
            ((TextView) root.findViewById(ResUtil.getId(app, "et_password"))).setText("123456");
            root.findViewById(ResUtil.getId(app, "tv_login")).performClick();
            // Passes once GameActivity has logged two lines: init's line and the line from
            // whichever login callback ran. On success, the floating menu has also been requested
            // by then.
            waitFor(() -> ShadowLog.getLogsForTag(GameActivity.TAG).size() > 1);

            game.chargeButton.performClick();
            // The pay center comes from the next recorded start intent and is built the same way
            // as the login screen.
            FragmentActivity pay = (FragmentActivity) start(app);
            save(pay.getWindow().getDecorView(), "02-pay-center.png");

            game.logoutButton.performClick();
            // A condition that is already true makes waitFor idle once and print any logout line
            // before the server stops.
            waitFor(() -> true);
        } finally {
            server.shutdown();
        }
    }

    private Activity start(Application app) throws Exception {
        // With no recorded start this is null, and the next line throws a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // asSubclass throws ClassCastException if the named class is not an Activity; passing the
        // intent makes it the activity's getIntent().
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Idles once so work the new activity posted during setup has run before the caller
        // inspects it.
        waitFor(() -> true);
        return activity;
    }

    private Fragment shown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return fragment;
            }
        }
        throw new IllegalStateException("no dialog shown");
    }

    private void save(DialogFragment dialog, String name) throws Exception {
        // The dialog has its own window, so its decor view, not the activity's, holds the form's
        // pixels.
        save(dialog.getDialog().getWindow().getDecorView(), name);
    }

    private void save(View view, String name) throws Exception {
        // A width of 0 means the view was never laid out, so it is measured and laid out here to
        // give createBitmap real sizes.
        if (view.getWidth() == 0) {
            // 720 by 1280 px is the configured 360dp by 640dp at xhdpi's 2x density; AT_MOST lets
            // a view that wraps its content take less.
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /** Idles the main looper until the condition holds, printing the game's callbacks. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; the do-while still makes one full pass even when the condition is
        // already true.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Runs every task posted to the main looper so far, so main-thread callbacks have run
            // before the log is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (; printed < ShadowLog.getLogsForTag(GameActivity.TAG).size(); printed++) {
                System.out.println("game: " + ShadowLog.getLogsForTag(GameActivity.TAG).get(printed).msg);
            }
            if (condition.call()) {
                return;
            }
            // Sleeps 10 ms so work on other threads can post its result before the next idle.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new IllegalStateException("no answer in time");
    }
}
