/*
 * Drives the panel's message center from the user-center tab. One test checks that reading both
 * messages clears every unread sign, in a panel reopened after the first one was destroyed. The
 * other loads a chat thread and sends a message in it. Both tests reach the list through the
 * messages helper, which returns only after its two rows have loaded, so later row clicks land on
 * real data. The panel field is the activity that page lookups search, and crashes collects the
 * RxJava errors that the first test routes there.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvaza.sdk.db.dao.LeWanMessageStore;
import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.mvp.view.message.LeWanChatDialog;
import com.jalvaza.sdk.mvp.view.message.MessageListDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserCenterDialog;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

public class PanelMessageTest extends PanelTestCase {

    private MainActivity panel;
    private final List<Throwable> crashes = new ArrayList<>();

    @After
    public void resetRx() {
        // RxJavaPlugins hooks are static, so without this reset the error handler set by a test
        // would stay installed for later tests in the same JVM.
        RxJavaPlugins.reset();
    }

    /** The message list opened from the user center, with its messages loaded. */
    private ListView messages(UserCenterDialog mine) {
        click(mine.getView(), "ll_message_center_recharge_personal_dialog");
        // The click adds a MessageListDialog, and page waits until that fragment is added before
        // the list is taken from it.
        ListView list = view(page(panel, MessageListDialog.class), "rv_strategy_list");
        waitFor(() -> rows(list) == 2);
        return list;
    }

    /** Whether the row's avatar shows the loaded image, drawn round, in place of the placeholder. */
    private boolean drawn(ListView list, int position, String avatar) {
        // getChildAt counts only attached rows, so the adapter position is shifted by the first
        // visible position; a row scrolled out of view gives null and so false.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // A placeholder or a not-yet-loaded avatar is not a CircleDrawable, so this holds only
        // once the image loader's round displayer has drawn the loaded bitmap.
        return row != null && ((ImageView) view(row, avatar)).getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable;
    }

    @Test
    public void readingMessagesInAReopenedPanelClearsTheUnreadSigns() {
        RxJavaPlugins.setErrorHandler(crashes::add);
        login("lewan001", "123456");
        View menu = spiritMenu();
        MainActivity first = openPanel("spirit_menu_item_mine");
        tab(first, "sdk_mine", UserCenterDialog.class);
        // The first panel is left through its root and its activity destroyed, so the second
        // openPanel starts a fresh MainActivity that must still show the unread state.
        click(first.getWindow().getDecorView(), "clickMainRoot");
        controller.pause().stop().destroy();
        panel = openPanel("spirit_menu_item_mine");
        UserCenterDialog mine = tab(panel, "sdk_mine", UserCenterDialog.class);
        ListView list = messages(mine);
        // Two unread messages show as a count of 2 on the floating menu, and that badge is
        // visible.
        assertEquals("2", text(menu, "spirit_menu_unread"));
        assertEquals(View.VISIBLE, view(menu, "spirit_menu_unread").getVisibility());

        // Reading the first message opens its web page and drops the stored unread count from 2 to
        // 1, which the user-center badge must then show.
        clickRow(list, 0);
        WebDialog web = page(panel, WebDialog.class);
        assertEquals(server.url() + "page/welcome", shadowOf((WebView) view(web, "wv_web_content")).getLastLoadedUrl());
        waitFor(() -> LeWanMessageStore.countUnread() == 1);
        waitFor(() -> text(mine.getView(), "tv_unread_message").contains("1"));
        click(web.getView(), "title_bar_left_image");

        // Reading the second message brings the count to 0: the user-center and menu badges become
        // GONE, and the panel's sign becomes INVISIBLE rather than GONE.
        clickRow(list, 1);
        waitFor(() -> view(mine, "tv_unread_message").getVisibility() == View.GONE);
        assertEquals(0, LeWanMessageStore.countUnread());
        assertEquals(View.GONE, view(menu, "spirit_menu_unread").getVisibility());
        assertEquals(View.INVISIBLE, view(panel.getWindow().getDecorView(), "sdk_msg_sign").getVisibility());
        // No RxJava error may have reached the handler during the whole flow.
        assertEquals(new ArrayList<>(), crashes);
    }

    @Test
    public void chatLoadsAndSends() throws Exception {
        login("lewan001", "123456");
        panel = openPanel("spirit_menu_item_mine");
        // Row 1, the second message, opens the chat dialog instead of a web page.
        clickRow(messages(tab(panel, "sdk_mine", UserCenterDialog.class)), 1);
        LeWanChatDialog chat = page(panel, LeWanChatDialog.class);
        ListView chats = view(chat, "mListView");
        // rows leaves out the header, while getItemAtPosition and drawn take raw list positions,
        // so position 1 is the first message; the left avatar marks a message not sent by the
        // player.
        waitFor(() -> rows(chats) == 1 && drawn(chats, 1, "iv_chat_item_avatar_left"));
        assertTrue(((MessageChat) chats.getItemAtPosition(1)).getContent().startsWith("您好"));

        // An empty input box is refused with a toast.
        click(chat.getView(), "btn_chat_send");
        assertEquals(res("chat_content_empty"), ShadowToast.getTextOfLatestToast());
        type(chat.getView(), "edit_user_comment", "充值没到账");
        click(chat.getView(), "btn_chat_send");
        // The sent message becomes position 2 with the right-hand avatar and is_self 1, and the
        // input box is cleared.
        waitFor(() -> rows(chats) == 2 && drawn(chats, 2, "iv_chat_item_avatar_right"));
        MessageChat sent = (MessageChat) chats.getItemAtPosition(2);
        assertEquals("充值没到账", sent.getContent());
        assertEquals(1, sent.getIs_self());
        assertEquals("", ((EditText) view(chat, "edit_user_comment")).getText().toString());
        // The body is URL-decoded first because form encoding escapes the non-ASCII content.
        assertTrue(URLDecoder.decode(server.lastRequest("message/chats/send").getBody().readUtf8(), "UTF-8")
                .contains("content=充值没到账"));
    }
}
