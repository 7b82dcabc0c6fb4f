package com.jalvaza.sdk;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.rxbus.RxBus;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.xlist.XListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Logged-in player, game activity and panel for the floating menu and panel tests. */
public abstract class PanelTestCase extends SdkTestCase {

    protected LewanSDK sdk;
    protected FragmentActivity game;

    @Before
    public void freshBus() throws Exception {
        Field f = RxBus.class.getDeclaredField("mDefaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Logs in through the login screen; the game activity is set with setmFragAct. */
    protected void login(String account, String password) {
        // The SDK is set up once per test, and later logins in the same test reuse it.
        if (sdk == null) {
            sdk = initSdk();
        }
        logIn(sdk, account, password);
        // Each login gets a new game activity, which is handed to the SDK.
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        sdk.setmFragAct(game);
    }

    /** Opens the panel through the floating menu's item. */
    protected MainActivity openPanel(String item) {
        View menu = spiritMenu();
        assertNotNull("no floating menu", menu);
        click(menu, "spirit_menu_ball");
        click(menu, item);
        return (MainActivity) start();
    }

    /** The panel at the tab: its page of that type. */
    protected <T extends Fragment> T tab(MainActivity panel, String tabId, Class<T> type) {
        click(panel.getWindow().getDecorView(), tabId);
        return page(panel, type);
    }

    /** The added page or dialog of that type, also inside other pages. */
    protected <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Waits until a fragment of the type is added, then looks it up again to return it.
        waitFor(() -> findIn(activity.getSupportFragmentManager(), type) != null);
        return findIn(activity.getSupportFragmentManager(), type);
    }

    private <T extends Fragment> T findIn(FragmentManager fm, Class<T> type) {
        // A null list is treated as no fragments.
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment f : fm.getFragments()) {
            // Only added fragments count. The search is depth-first, so a matching parent is
            // returned before its children are searched.
            if (f != null && f.isAdded()) {
                if (type.isInstance(f)) {
                    return type.cast(f);
                }
                T child = findIn(f.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Rows of a list, less its header and footer. */
    protected int rows(ListView list) {
        // For example, a count of 12 with one header and one footer gives 10.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected void clickRow(ListView list, int row) {
        // Row 0 under one header is position 1. No row view is passed, so only the position and id
        // reach the listener.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
        waitFor(() -> true);
    }

    protected String text(View root, String idName) {
        return ((TextView) view(root, idName)).getText().toString();
    }

    protected String res(String name) {
        return ResUtil.getString(app, name);
    }

    /** Runs the step with the requests it makes failing (nothing listens there), then serves again. */
    protected void failing(Runnable step) {
        String url = server.url();
        // Requests made inside the step go to port 1, where nothing listens. Requests made after
        // it go back to the server.
        System.setProperty("lewan.server", "http://127.0.0.1:1/");
        step.run();
        System.setProperty("lewan.server", url);
    }

    /** A load-more that fails, then another: the page that the second asks the server for. */
    protected String pageAfterFailedLoadMore(XListView list, String path) {
        // Counting toasts before the step lets the wait tell the failure's toast apart from older
        // ones.
        int toasts = ShadowToast.shownToastCount();
        failing(() -> list.getFooterView().performClick());
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        list.getFooterView().performClick();
        // Waits past the initial page-1 request until the retry's page number shows.
        waitFor(() -> !"1".equals(server.lastRequest(path).getRequestUrl().queryParameter("page")));
        return server.lastRequest(path).getRequestUrl().queryParameter("page");
    }

    /** From here on requests fail: the server's port is closed. */
    protected void serverDown() {
        String url = server.url();
        // The URL is kept after shutdown, so requests still target the closed port and fail.
        server.shutdown();
        System.setProperty("lewan.server", url);
    }
}
