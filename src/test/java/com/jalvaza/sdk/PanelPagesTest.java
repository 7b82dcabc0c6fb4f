/*
 * Covers the panel's list and detail pages: paging the open-server lists until no more remain,
 * retrying loads that failed, and showing cached content from shared preferences both before and
 * instead of server answers. It also checks the activity and guide detail pages and the service
 * card that opens QQ. Each test logs in, opens the panel at a floating-menu item, and finds pages
 * with the page and tab helpers. Failures come from the failing and serverDown helpers, which
 * point the SDK's server property at a port with nothing listening.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalvaza.sdk.mvp.view.BaseWarnDialog;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.mvp.view.gift.GiftAllTypeListFragment;
import com.jalvaza.sdk.mvp.view.home.OpenServerFragment;
import com.jalvaza.sdk.mvp.view.home.RebateDialog;
import com.jalvaza.sdk.mvp.view.home.ServerListDialog;
import com.jalvaza.sdk.mvp.view.service.ServiceDialog;
import com.jalvaza.sdk.mvp.view.strategy.ActionDeatilDialog;
import com.jalvaza.sdk.mvp.view.strategy.ActionDialog;
import com.jalvaza.sdk.mvp.view.strategy.StrategyListDialog;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.widget.xlist.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PanelPagesTest extends PanelTestCase {

    @Test
    public void serverListsPageUntilIsContinueIsZero() {
        login("lewan001", "123456");
        MainActivity panel = openPanel("spirit_menu_item_home");
        OpenServerFragment servers = page(panel, OpenServerFragment.class);
        // The child fragments are the open-server classes in order: index 0 is today's list, and
        // indexes 1 and 2 are the lists shown by the server_bntBeCome and server_bntPast buttons.
        List<Fragment> classes = servers.getChildFragmentManager().getFragments();
        XListView today = view(classes.get(0).getView(), "rv_strategy_list");
        // The first page gives 10 rows, and a footer click loads page 2, which adds only 2 more.
        // The next click asks for page 3, which turns the footer to its no-more hint.
        waitFor(() -> rows(today) == 10);
        today.getFooterView().performClick();
        waitFor(() -> rows(today) == 12);
        today.getFooterView().performClick();
        String noMore = res("xlistview_footer_hint_no_more");
        waitFor(() -> noMore.equals(text(today.getFooterView(), "xlistview_footer_hint")));
        // After the no-more hint a click must not fetch again, so the last request is still page 3
        // and the row count stays 12.
        today.getFooterView().performClick();
        waitFor(() -> true);
        assertEquals("3", server.lastRequest("game/server/list").getRequestUrl().queryParameter("page"));
        assertEquals(12, rows(today));

        click(servers.getView(), "server_bntBeCome");
        ListView soon = view(classes.get(1).getView(), "rv_strategy_list");
        waitFor(() -> rows(soon) == 3);
        click(servers.getView(), "server_bntPast");
        ListView past = view(classes.get(2).getView(), "rv_strategy_list");
        waitFor(() -> rows(past) == 3);
    }

    @Test
    public void failedLoadsCanBeTriedAgain() {
        login("lewan001", "123456");
        MainActivity panel = openPanel("spirit_menu_item_home");
        OpenServerFragment servers = page(panel, OpenServerFragment.class);
        XListView today = view(servers.getChildFragmentManager().getFragments().get(0).getView(), "rv_strategy_list");
        waitFor(() -> rows(today) == 10);
        // A failed load-more must not advance the page: the retry still asks for page 2, and the 2
        // extra rows then arrive.
        assertEquals("2", pageAfterFailedLoadMore(today, "game/server/list"));
        waitFor(() -> rows(today) == 12);

        XListView actions = view(tab(panel, "sdk_action", StrategyListDialog.class), "rv_strategy_list");
        waitFor(() -> rows(actions) == 2);
        // The activity list keeps the same rule on its own endpoint.
        assertEquals("2", pageAfterFailedLoadMore(actions, "game/strategy/list"));
        // A pull-to-refresh whose request fails must still return the header to its normal hint,
        // so the list is not left refreshing.
        failing(actions::pullRefreshing);
        waitFor(() -> res("xlistview_header_hint_normal").equals(text(actions, "xlistview_header_hint")));
    }

    @Test
    public void cachedContentShowsBeforeTheAnswer() {
        login("lewan001", "123456");
        // Cached rebate and activity JSON go under the keys those pages read from shared
        // preferences.
        SpUtil.putString(app, "key_rebate_content", "{\"rebate_content\":\"缓存返利\",\"jump_qq\":\"1\"}");
        SpUtil.putString(app, "key_strateg_list_action", "[{\"id\":\"a9\",\"title\":\"缓存活动\",\"time\":\"2024-01-01\"}]");
        MainActivity panel;
        ListView actions;
        // Holding the stand-in's lock keeps its answers back.
        synchronized (server) {
            panel = openPanel("spirit_menu_item_home");
            // While answers are held back, the rebate text and the single activity row can only
            // have come from the cache.
            assertEquals("缓存返利", text(page(panel, RebateDialog.class).getView(), "rebate_web_content"));
            actions = view(tab(panel, "sdk_action", StrategyListDialog.class), "rv_strategy_list");
            assertEquals(1, rows(actions));
        }
        // Once the lock is released, the server's two activities replace the one cached row, and
        // the rebate text switches to the server's.
        waitFor(() -> rows(actions) == 2);
        assertTrue(text(page(panel, RebateDialog.class).getView(), "rebate_web_content").contains("返利10%"));
    }

    @Test
    public void cachedContentStaysWhenTheServerFails() {
        login("lewan001", "123456");
        SpUtil.putString(app, "key_strateg_list_action", "[{\"id\":\"a9\",\"title\":\"缓存活动\",\"time\":\"2024-01-01\"}]");
        SpUtil.putString(app, "key_rebate_content", "{\"rebate_content\":\"缓存返利\",\"jump_qq\":\"1\"}");
        SpUtil.putString(app, "lewan001all", "[{\"id\":\"109\",\"name\":\"缓存礼包\",\"content\":\"元宝×1\"}]");
        SpUtil.putString(app, "key_service_content",
                "{\"online_tip\":\"缓存提示\",\"list\":[{\"title\":\"缓存客服\",\"jump_qq\":\"1\"}]}");
        SpUtil.putString(app, "key_openserver_list_class_one", "[{\"server_name\":\"缓存一服\",\"star_time\":\"2024-01-01 10:00:00\"}]");
        // The caches are written before serverDown, so every load fails but each page still has
        // data to show.
        serverDown();
        MainActivity panel = openPanel("spirit_menu_item_home");
        ListView servers = view(page(panel, ServerListDialog.class), "rv_strategy_list");
        ListView actions = view(tab(panel, "sdk_action", StrategyListDialog.class), "rv_strategy_list");
        ListView gifts = view(tab(panel, "sdk_gift", GiftAllTypeListFragment.class).getView(), "rv_gift_allList");
        ServiceDialog service = tab(panel, "sdk_service", ServiceDialog.class);
        // rebate, today's servers, activities, all and claimed gifts, service
        waitFor(() -> ShadowToast.shownToastCount() >= 6);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络错误"));
        View rebate = page(panel, RebateDialog.class).getView();
        // The rebate root stays visible, each list keeps its one cached row, and the service page
        // keeps its one cached card and its cached tip.
        assertEquals(View.VISIBLE, view(rebate, "sdk_rebate_root").getVisibility());
        assertEquals("缓存返利", text(rebate, "rebate_web_content"));
        assertEquals(1, rows(servers));
        assertEquals(1, rows(actions));
        assertEquals(1, rows(gifts));
        assertEquals(1, ((ViewGroup) view(service, "sdk_service_gridview")).getChildCount());
        assertEquals("缓存提示", text(service.getView(), "sdk_service_online"));
    }

    @Test
    public void activityDetailAndGuidePage() {
        login("lewan001", "123456");
        MainActivity panel = openPanel("spirit_menu_item_action");
        ActionDialog action = tab(panel, "sdk_action", ActionDialog.class);
        // Index 0 is the activity list, and index 1 is the guide list shown by the action_bntGong
        // button.
        List<Fragment> lists = action.getChildFragmentManager().getFragments();
        ListView activities = view(lists.get(0).getView(), "rv_strategy_list");
        waitFor(() -> rows(activities) == 2);
        clickRow(activities, 0);
        ActionDeatilDialog detail = page(panel, ActionDeatilDialog.class);
        WebView detailWeb = view(detail, "action_detail");
        // The detail is loaded as HTML data with a base URL rather than from a URL, so the check
        // waits for that call and then reads its data.
        waitFor(() -> shadowOf(detailWeb).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(detailWeb).getLastLoadDataWithBaseURL().data.contains("开服七日狂欢"));
        click(detail.getView(), "title_bar_left_image");
        // Closing the detail must leave the action tab shown again.
        assertFalse(action.isHidden());

        click(action.getView(), "action_bntGong");
        ListView guides = view(lists.get(1).getView(), "rv_strategy_list");
        waitFor(() -> rows(guides) == 3);
        // A guide opens in the web dialog at the strategy detail URL carrying that guide's id,
        // titled with the guide-detail string.
        clickRow(guides, 1);
        WebDialog web = page(panel, WebDialog.class);
        assertEquals(server.url() + "game/strategy/detail?id=g2", shadowOf((WebView) view(web, "wv_web_content")).getLastLoadedUrl());
        assertEquals(res("main_activity_sdk_gong_detail"), text(web.getView(), "title_bar_title"));
    }

    @Test
    public void serviceCardAsksBeforeOpeningQq() {
        login("lewan001", "123456");
        MainActivity panel = openPanel("spirit_menu_item_service");
        ViewGroup cards = view(tab(panel, "sdk_service", ServiceDialog.class), "sdk_service_gridview");
        waitFor(() -> cards.getChildCount() == 2);
        // The card's button first shows a warning. Only confirming it starts an activity with a QQ
        // chat URI carrying the card's number, and the warning is then removed.
        click(cards.getChildAt(1), "sdk_service_item_bnt");
        BaseWarnDialog warn = page(panel, BaseWarnDialog.class);
        assertEquals(res("jump_qq_warn_content"), text(warn.getView(), "tv_warn_content"));
        click(warn.getView(), "tv_warn_enSure");
        Intent qq = shadowOf(app).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800067890", qq.getDataString());
        assertTrue(find(panel, BaseWarnDialog.class) == null);
    }
}
