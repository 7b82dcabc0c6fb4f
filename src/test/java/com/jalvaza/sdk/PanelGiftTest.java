/*
 * Checks the gift tab of the panel. Claiming a gift must add it to the claimed list and show its
 * code in the detail view. Washing it must give a new code in the washed list and leave the
 * claimed list unchanged. The panel is then reopened, the washed gift is listed again, and a
 * failed load-more must be retried for the same page.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalvaza.sdk.mvp.model.gift.GiftItemData;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.mvp.view.gift.GiftAllTypeListFragment;
import com.jalvaza.sdk.mvp.view.gift.GiftDetailDialog;
import com.jalvaza.sdk.mvp.view.gift.GiftDialog;
import com.jalvaza.sdk.mvp.view.gift.GiftMyGetFragment;
import com.jalvaza.sdk.mvp.view.gift.GiftMyTypeFragment;
import com.jalvaza.sdk.mvp.view.gift.GiftMyWashFragment;
import com.jalvaza.sdk.widget.xlist.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PanelGiftTest extends PanelTestCase {

    @Test
    public void claimAndWashReloadMyLists() {
        login("lewan001", "123456");
        MainActivity panel = openPanel("spirit_menu_item_gift");
        ListView all = view(tab(panel, "sdk_gift", GiftAllTypeListFragment.class).getView(), "rv_gift_allList");
        ListView claimed = view(page(panel, GiftMyGetFragment.class).getView(), "rv_gift_allList");
        // Opening Mine and then its wash tab creates the washed-list fragment, so its list can be
        // watched from the start.
        click(page(panel, GiftDialog.class).getView(), "gift_bntMine");
        click(page(panel, GiftMyTypeFragment.class).getView(), "gift_bntMyWash");
        ListView washed = view(page(panel, GiftMyWashFragment.class).getView(), "rv_gift_allList");
        // The test waits until the all-gifts list has three rows and the user's gift list has been
        // requested, so later counts start from loaded data.
        waitFor(() -> rows(all) == 3 && server.lastRequest("game/gift/mine") != null);
        assertEquals(0, rows(claimed));

        clickRow(all, 0);
        GiftDetailDialog detail = page(panel, GiftDetailDialog.class);
        assertEquals("新手礼包", text(detail.getView(), "tv_giftDetailName"));
        click(detail.getView(), "tv_giftDetailClaim");
        waitFor(() -> rows(claimed) == 1);
        // Position 1 is the first gift: when the list has one row its gift is read at index 1, so
        // positions count one row before the data.
        String code = ((GiftItemData) claimed.getItemAtPosition(1)).getCode();
        assertTrue(code, code.startsWith("XS"));
        assertTrue(text(detail.getView(), "tv_giftDetailCode").contains(code));
        assertEquals(res("screen_gift_claim_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(washed));

        // Washing must give a code that differs from the claimed one.
        click(detail.getView(), "tv_giftDetailWash");
        waitFor(() -> rows(washed) == 1);
        String washedCode = ((GiftItemData) washed.getItemAtPosition(1)).getCode();
        assertNotEquals(code, washedCode);
        assertTrue(text(detail.getView(), "tv_giftDetailCode").contains(washedCode));
        // Washing adds to the washed list and leaves the claimed list at one row.
        assertEquals(1, rows(claimed));

        // the panel opened again lists the washed gift; a failed load-more is tried again
        controller.pause().stop().destroy();
        MainActivity again = openPanel("spirit_menu_item_gift");
        tab(again, "sdk_gift", GiftAllTypeListFragment.class);
        click(page(again, GiftDialog.class).getView(), "gift_bntMine");
        click(page(again, GiftMyTypeFragment.class).getView(), "gift_bntMyWash");
        XListView washedAgain = view(page(again, GiftMyWashFragment.class).getView(), "rv_gift_allList");
        waitFor(() -> rows(washedAgain) == 1);
        // The first page was already loaded, so the retried load-more is expected to still ask for
        // page 2.
        assertEquals("2", pageAfterFailedLoadMore(washedAgain, "game/gift/mine"));
    }
}
