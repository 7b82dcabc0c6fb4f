/*
 * Extends BaseView with the two chat callbacks: the loaded message list, and one message added to
 * it.
 */
package com.jalvaza.sdk.mvp.view.message;

import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.mvp.view.BaseView;

import java.util.List;

/**
 * 聊天界面的回调。ChatPresenter 另外通过 onResult 报告：1 加载失败，2 发送成功（MessageChat）。
 */
public interface ChatView extends BaseView {

    void onChatsLoaded(List<MessageChat> messages);

    void onChatAdded(MessageChat chat);
}
