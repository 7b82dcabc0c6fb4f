/*
 * Tests the floating ball that opens the main panel. Each menu item must open the panel on its own
 * tab with only that tab highlighted. The ball must appear only for a logged-in user who is also
 * stored, and it must hide while the panel is open. The unread badge on the ball and the panel's
 * sign must reflect stored unread messages.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.sdk.db.dao.LeWanMessageStore;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.mvp.view.gift.GiftDialog;
import com.jalvaza.sdk.mvp.view.home.HomeDialog;
import com.jalvaza.sdk.mvp.view.service.ServiceDialog;
import com.jalvaza.sdk.mvp.view.strategy.ActionDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserCenterDialog;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class FloatingMenuTest extends PanelTestCase {

    @Test
    public void eachItemOpensItsOwnTab() {
        login("lewan001", "123456");
        // The menu item suffixes and the expected fragments are parallel lists, so index i pairs
        // an item with the page that must be visible; a new tab needs an entry in both, in the
        // same order.
        String[] tabs = {"home", "action", "gift", "service", "mine"};
        List<Class<? extends Fragment>> pages = Arrays.asList(HomeDialog.class, ActionDialog.class,
                GiftDialog.class, ServiceDialog.class, UserCenterDialog.class);
        for (int i = 0; i < tabs.length; i++) {
            // The menu is fetched again each round because the ball is removed while the panel is
            // open and the panel is destroyed at the end of the round.
            View menu = spiritMenu();
            click(menu, "spirit_menu_ball");
            assertEquals(View.VISIBLE, view(menu, "spirit_menu_items").getVisibility());
            click(menu, "spirit_menu_item_" + tabs[i]);
            assertEquals(View.GONE, view(menu, "spirit_menu_items").getVisibility());
            MainActivity panel = (MainActivity) start();
            assertFalse(tabs[i], page(panel, pages.get(i)).isHidden());
            for (int j = 0; j < tabs.length; j++) {
                TextView tabText = view(panel.getWindow().getDecorView(), "sdk_" + tabs[j] + "_text");
                // For each label, the highlight colour must be present exactly when j equals i, so
                // only the chosen tab is marked; the message names the failing tab.
                assertEquals(tabs[j], j == i, tabText.getCurrentTextColor() == panel.getColorByName("color_249dec"));
            }
            assertNull("the ball hides while the panel is open", spiritMenu());
            // Destroying the panel lets the ball come back, which the next round needs for its
            // first click.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void ballOnlyForStoredUser() {
        sdk = initSdk();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With nothing logged in, showing the ball has no effect.
        sdk.showSpiritMenu(game);
        assertNull(spiritMenu());
        // A stored uid alone is not enough; the matching user record is also required.
        SpUtil.putString(app, "key_user_uid", "lewan001");
        sdk.showSpiritMenu(game);
        assertNull("uid without a stored user", spiritMenu());

        login("lewan001", "123456");
        assertNotNull(spiritMenu());
        sdk.hideSpiritMenu();
        assertNull(spiritMenu());
        sdk.showSpiritMenu(game);
        // With the fragment activity cleared, choosing an item shows a toast instead of opening
        // the panel.
        sdk.setmFragAct(null);
        View menu = spiritMenu();
        click(menu, "spirit_menu_ball");
        click(menu, "spirit_menu_item_home");
        assertEquals("empty fragmentActivity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadSignCountsStoredMessages() {
        sdk = initSdk();
        // Only m2 and m3 have read flag 0, so the badge must read "2".
        LeWanMessageStore.saveMessages(Arrays.asList(message("m1", 1), message("m2", 0), message("m3", 0)));
        login("lewan001", "123456");
        assertEquals(View.VISIBLE, view(spiritMenu(), "spirit_menu_unread").getVisibility());
        assertEquals("2", text(spiritMenu(), "spirit_menu_unread"));
        MainActivity panel = openPanel("spirit_menu_item_home");
        assertEquals(View.VISIBLE, panel.findViewById(ResUtil.getId(app, "sdk_msg_sign")).getVisibility());
    }

    /**
     * Builds a message of type "0" whose read flag is 1 for read and 0 for unread, as the badge
     * count above shows.
     */
    private static LeWanMessage message(String id, int read) {
        LeWanMessage m = new LeWanMessage();
        m.setId(id);
        m.setType("0");
        m.setIs_read(read);
        return m;
    }
}
