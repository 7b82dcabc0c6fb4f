/*
 * Two independent requests go through BasePresenter's API service. loadMessages hands the fetched
 * list to MessageListView, and markRead reports an id back only after the server accepts it.
 */
package com.jalvaza.sdk.mvp.presenter.message;

import android.support.v4.app.FragmentActivity;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.message.MessageListView;
import com.jalvaza.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表的 Presenter：拉取消息列表，把消息标记为已读，结果交给 MessageListView。
 */
public class MessageListPresenter extends BasePresenter<MessageListView> {

    public MessageListPresenter(FragmentActivity context, MessageListView view) {
        super(context, view);
    }

    /**
     * No loading box is shown. A null list becomes empty, and a failure is only toasted, with no
     * view callback.
     */
    public void loadMessages() {
        addDisposable(getApiService(mContext).getMessages(), new BaseObserver<List<LeWanMessage>>() {
            @Override
            public void onSuccess(List<LeWanMessage> messages) {
                baseView.onMessagesLoaded(messages != null ? messages : new ArrayList<LeWanMessage>());
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast(mContext, message);
            }
        });
    }

    /**
     * messageId is final so the success callback can tell the view which message was marked.
     */
    public void markRead(final String messageId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", messageId);
        addDisposable(getApiService(mContext).markMessageRead(params), new BaseObserver<String>() {
            @Override
            public void onSuccess(String data) {
                // The server's data string is ignored; success alone triggers onMessageRead.
                baseView.onMessageRead(messageId);
            }

            @Override
            public void onError(String message) {
                // The list already shows the message as read; the store keeps it unread until a
                // later mark succeeds.
            }
        });
    }
}
