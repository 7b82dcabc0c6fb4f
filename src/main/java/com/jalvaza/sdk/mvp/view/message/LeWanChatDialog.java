/*
 * A full-screen chat for one message thread, named by the message_id argument. initData shows
 * loading and asks ChatPresenter for the current page, and each pull-down raises the page and
 * loads again. onChatsLoaded replaces the shown list with the result. A send builds a MessageChat
 * locally with a random id and the stored user's avatar and hands it to the presenter, and
 * onChatAdded or onResult CODE_SENT append it and set its status. chatList is the adapter's own
 * list, so each change ends with notifyDataSetChanged.
 */
package com.jalvaza.sdk.mvp.view.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalvaza.sdk.adapter.message.MessageChatAdapter;
import com.jalvaza.sdk.db.dao.UserStore;
import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.message.ChatPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.utils.TimeRender;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.SpUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.jalvaza.sdk.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 类说明：聊天对话框
 */
public class LeWanChatDialog extends BaseDialogView implements ChatView {

    /**
     * Status values written onto a chat when the presenter reports it added (1) or sent (2).
     */
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 2;
    private XListView listView;
    private EditText contentInput;
    /**
     * The adapter holds this same instance, so it is changed in place and never reassigned.
     */
    private List<MessageChat> chatList = new ArrayList<>();
    private MessageChatAdapter chatAdapter;
    /**
     * Stays null when the argument is missing or empty; loadMessages then only shows a toast.
     */
    private String messageId;
    /**
     * Starts at 1 and goes up by one on each pull-down; nothing resets it.
     */
    private int page = 1;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    public static LeWanChatDialog newInstance(String messageId) {
        LeWanChatDialog dialog = new LeWanChatDialog();
        Bundle args = new Bundle();
        args.putString("message_id", messageId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_lewan_chat"), null);
        initViews(view);

        return view;
    }

    protected ChatPresenter buildPresenter() {
        return new ChatPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {

        return new BaseDialogParams(activity).setFullScreen(
                true).setDialogWindowBgResId(ResUtil.getColorId(activity, "white"));
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        return null;
    }

    @Override
    public void initData() {
        showLoading();
        loadMessages();
    }

    private void initViews(View view) {
        listView = findView(view, "mListView");

        contentInput = findView(view, "edit_user_comment");
        Button chatSend = findView(view, "btn_chat_send");

        setupListView();

        chatAdapter = new MessageChatAdapter(activity, chatList);
        listView.setAdapter(chatAdapter);

        Bundle args = getArguments();
        if (args != null) {
            String message_id = args.getString("message_id");

            // Empty strings count as missing, like null.
            if (!TextUtils.isEmpty(message_id)) {
                this.messageId = message_id;
            }
        }

        bindSendClick(chatSend);
    }

    /**发送聊天信息*/
    private void bindSendClick(Button chatSend) {
        chatSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = contentInput.getText().toString();
                // Only null or zero-length text is rejected, so whitespace-only content is still
                // sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(activity, ResUtil.getString(activity, "chat_content_empty"));
                } else {
                    // A locally made id lets updateChatStatus find this chat again later.
                    String chatId = UUID.randomUUID().toString();
                    MessageChat chat = new MessageChat();
                    chat.setId(chatId);
                    chat.setMessage_id(messageId);
                    chat.setContent(content);
                    chat.setTime(TimeRender.getNowDate());
                    // The avatar comes from the first stored user whose account matches the uid
                    // saved at login, so at least one match must exist for get(0) to succeed.
                    chat.setUser_avatar(UserStore.findByAccount(SpUtil.getString(activity, "key_user_uid"))
                            .get(0).getAvatar_url());
                    // Initial status only; onChatAdded and onResult replace it with STATUS_SENDING
                    // or STATUS_SENT.
                    chat.setCurrent_status(3);
                    ((ChatPresenter) presenter).sendChat(chat);
                }
            }
        });
    }

    private void setupListView() {
        // Loading more is off, so pull-down refresh is the only way to fetch further pages.
        listView.setPullLoadEnable(false, false);
        listView.setPullRefreshEnable(true);
        // Shows the refresh indicator when the chat opens; stopRefresh in onChatsLoaded or on
        // CODE_LOAD_FAIL ends it.
        listView.pullRefreshing();
        listView.setDividerHeight(0);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // The page goes up before the request, so the first pull asks for page 2.
                page++;
                loadMessages();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    private void loadMessages() {

        if (!TextUtils.isEmpty(messageId)) {
            ((ChatPresenter) presenter).loadChats(messageId, String.valueOf(page));
        } else {
            ToastUtil.showToast(activity, "empty message_id");
        }
    }

    @Override
    public void onChatsLoaded(List<MessageChat> messages) {
        // An empty result leaves the list as it is but still stops the refresh, and the page
        // number stays raised.
        if (messages.size() > 0) {
            int oldCount = chatAdapter.getCount();
            // The whole list is replaced with the new result, not merged into it.
            chatList.clear();
            chatList.addAll(messages);
            chatAdapter.notifyDataSetChanged();
            int newCount = chatAdapter.getCount();
            // Selects newCount - oldCount - 1: the first load of 20 chats goes from 0 to 20 and
            // selects index 19, and a later change from 20 to 35 selects 14.
            listView.setSelection(newCount - oldCount - 1);
        }
        listView.stopRefresh();
    }

    @Override
    public void onChatAdded(MessageChat chat) {
        contentInput.setText("");
        // Appends the chat as sending; updateChatStatus then matches it by id and redraws the
        // list.
        chat.setCurrent_status(STATUS_SENDING);
        chatList.add(chat);
        updateChatStatus(chat);
    }

    /**
     * Copies the given status onto every list entry with the same id, so duplicates are all
     * updated, and then redraws.
     */
    public void updateChatStatus(MessageChat chat) {
        for (int i = 0; i < chatList.size(); i++) {
            MessageChat messageChat = chatList.get(i);
            if (TextUtils.equals(messageChat.getId(), chat.getId())) {
                messageChat.setCurrent_status(chat.getCurrent_status());
            }
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(int code, Object data) {
        switch (code) {
            case ChatPresenter.CODE_LOAD_FAIL:
                listView.stopRefresh();
                break;

            // Appends the returned chat and marks every entry with its id as sent.
            case ChatPresenter.CODE_SENT:
                contentInput.setText("");
                MessageChat chat = (MessageChat) data;
                chatList.add(chat);
                chat.setCurrent_status(STATUS_SENT);
                updateChatStatus(chat);
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // After the base dismissal, also releases the adapter's subscriptions.
        chatAdapter.removeDisposable();
    }
}
