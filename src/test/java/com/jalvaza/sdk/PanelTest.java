/*
 * Opens the panel from the floating menu's home item and visits its five tabs in turn, waiting on
 * each for the server's data. It expects the rebate text and ten servers on home, two activities,
 * three gifts and two service cards. In the user center it checks the logged-in account's name and
 * its masked bound phone.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.mvp.view.gift.GiftAllTypeListFragment;
import com.jalvaza.sdk.mvp.view.home.RebateDialog;
import com.jalvaza.sdk.mvp.view.home.ServerListDialog;
import com.jalvaza.sdk.mvp.view.service.ServiceDialog;
import com.jalvaza.sdk.mvp.view.strategy.StrategyListDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserCenterDialog;

import org.junit.Test;

public class PanelTest extends PanelTestCase {

    @Test
    public void panelShowsItsFiveTabs() {
        login("lewan001", "123456");
        MainActivity panel = openPanel("spirit_menu_item_home");

        // The home tab holds both the rebate page and the server-list page, so both are found
        // without a tab click.
        RebateDialog rebate = page(panel, RebateDialog.class);
        waitFor(() -> text(rebate.getView(), "rebate_web_content").contains("返利10%"));
        ListView servers = view(page(panel, ServerListDialog.class), "rv_strategy_list");
        waitFor(() -> rows(servers) == 10);

        ListView actions = view(tab(panel, "sdk_action", StrategyListDialog.class), "rv_strategy_list");
        waitFor(() -> rows(actions) == 2);

        ListView gifts = view(tab(panel, "sdk_gift", GiftAllTypeListFragment.class).getView(), "rv_gift_allList");
        waitFor(() -> rows(gifts) == 3);

        ViewGroup cards = view(tab(panel, "sdk_service", ServiceDialog.class), "sdk_service_gridview");
        waitFor(() -> cards.getChildCount() == 2);

        // The name and phone are asserted without waiting, so they must already be set by the time
        // the page is found.
        UserCenterDialog mine = tab(panel, "sdk_mine", UserCenterDialog.class);
        assertEquals("lewan001", text(mine.getView(), "tv_personal_name_recharge_personal_dialog"));
        assertEquals("138****0001(已绑定)", text(mine.getView(), "tv_bind_phone"));
    }
}
