/*
 * Sends two requests through BasePresenter's API service and reports back to ChatView: loadChats
 * fetches one page of a message's chats, and sendChat posts new content. Both register their
 * subscription with addDisposable, and both toast the server's error text on failure.
 */
package com.jalvaza.sdk.mvp.presenter.message;

import android.support.v4.app.FragmentActivity;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.message.ChatView;
import com.jalvaza.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天的 Presenter：分页加载一条消息下的聊天记录，发送聊天内容。
 * 结果交给 ChatView：onChatsLoaded，onResult(1) 加载失败，onResult(2, chat) 发送成功。
 */
public class ChatPresenter extends BasePresenter<ChatView> {

    public static final int CODE_LOAD_FAIL = 1;
    public static final int CODE_SENT = 2;

    public ChatPresenter(FragmentActivity context, ChatView view) {
        super(context, view);
    }

    /**
     * page is passed through unchanged as the "page" field; this method keeps no paging state.
     */
    public void loadChats(String messageId, String page) {
        Map<String, String> params = new HashMap<>();
        params.put("message_id", messageId);
        params.put("page", page);
        addDisposable(getApiService(mContext).getChats(params), new BaseObserver<List<MessageChat>>() {
            @Override
            public void onSuccess(List<MessageChat> chats) {
                // LeWanChatDialog shows the loading box itself before the first load.
                baseView.hideLoading();
                // A null answer becomes an empty list, so onChatsLoaded never receives null.
                baseView.onChatsLoaded(chats != null ? chats : new ArrayList<MessageChat>());
            }

            @Override
            public void onError(String message) {
                // Loading is hidden on failure too, so the box shown before the first load does
                // not stay up.
                baseView.hideLoading();
                ToastUtil.showToast(mContext, message);
                baseView.onResult(CODE_LOAD_FAIL, message);
            }
        });
    }

    /**
     * Only onResult(2, chat) reports the sent chat: LeWanChatDialog adds the chat to its list
     * there, so calling onChatAdded as well would show it twice.
     */
    public void sendChat(final MessageChat chat) {
        Map<String, String> params = new HashMap<>();
        // Only the message id and content are sent; the other fields of chat stay local.
        params.put("message_id", chat.getMessage_id());
        params.put("content", chat.getContent());
        addDisposable(getApiService(mContext).sendChat(params), new BaseObserver<MessageChat>() {
            @Override
            public void onSuccess(MessageChat sent) {
                // 玩家自己发送的消息
                chat.setIs_self(1);
                // The caller's own chat object is reported, not the server's answer, which is
                // ignored.
                baseView.onResult(CODE_SENT, chat);
            }

            @Override
            public void onError(String message) {
                // A failed send reaches the view only as this toast; no onResult is called.
                ToastUtil.showToast(mContext, message);
            }
        });
    }
}
