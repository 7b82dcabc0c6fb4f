/*
 * Extends BaseView with two callbacks: the loaded messages, and the id of one message once it is
 * marked read.
 */
package com.jalvaza.sdk.mvp.view.message;

import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.view.BaseView;

import java.util.List;

/**
 * 消息列表界面的回调：消息列表加载完成，某条消息已在服务器标记为已读。
 */
public interface MessageListView extends BaseView {

    void onMessagesLoaded(List<LeWanMessage> messages);

    void onMessageRead(String messageId);
}
