/*
 * A full-screen list of the user's messages. initViews puts the adapter on the shared list and
 * asks MessageListPresenter to load. onMessagesLoaded replaces the list, saves it to
 * LeWanMessageStore and refreshes the floating menu's count. Tapping an item opens a web page for
 * type 0 or LeWanChatDialog for type 1. If the item is unread, it is marked read on screen and
 * reported to the presenter, and onMessageRead updates the stored copy and posts it on RxBus.
 */
package com.jalvaza.sdk.mvp.view.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalvaza.sdk.adapter.message.LeWanMsgAdapter;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.LeWanMessageStore;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.message.MessageListPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.mvp.view.enums.WebDialogLayoutEnums;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.jalvaza.sdk.rxbus.RxBus;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.jalvaza.sdk.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：消息列表对话框
 */
public class MessageListDialog extends BaseDialogView implements MessageListView {

    private XListView listView;
    /**
     * Shared with the adapter; onMessagesLoaded changes it in place.
     */
    private List<LeWanMessage> messages = new ArrayList<>();
    private LeWanMsgAdapter msgAdapter;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    public static MessageListDialog newInstance() {
        return new MessageListDialog();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_mesage_list"), null);
        initViews(view);

        return view;
    }

    protected MessageListPresenter buildPresenter() {
        return new MessageListPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen
                (true).setDialogWindowBgResId(ResUtil.getColorId(activity, "white"));
    }

    @Override
    protected TitleBarLayout createTitleBar(View view) {
        TitleBarLayout titleBar = findView(view,
                "tbl_account_layout");
        // The left icon goes back one dialog, while the right text closes the whole activity.
        titleBar.setIsLeftBackView(false);
        titleBar.setLeftImage(ResUtil.getIdentifier(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back_white"));
        titleBar.setLeftImageIconSize(getDimenByName("dp_18"));
        titleBar.setTitleLayoutBackground(getColorByName("transparent"));
        titleBar.setRightImage(0);
        titleBar.setBottomLineStyle(false, 0, 0);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(MessageListDialog.this);
            }
        });

        titleBar.setRightText(getStringByName("main_activity_sdk_close"), getColorByName("white"));
        titleBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the host activity rather than only this dialog, then applies the custom
                // exit animation.
                activity.finish();
                activity.overridePendingTransition(ResUtil.getIdentifier(activity,"anim", "activity_anim_in1"), ResUtil.getIdentifier(activity, "anim", "activity_anim_out2"));
            }
        });
        return titleBar;
    }

    @Override
    public void initData() {
    }

    private void initViews(View view) {

        listView = findView(view, "rv_strategy_list");

        setupListView();
        msgAdapter = new LeWanMsgAdapter(activity, messages);
        listView.setAdapter(msgAdapter);
        ((MessageListPresenter) presenter).loadMessages();
    }

    private void setupListView() {
        listView.setPullLoadEnable(false, false);
        // Both pull directions are off, so the list loads once each time it opens.
        listView.setPullRefreshEnable(false);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 列表头部占了一个位置
                LeWanMessage message = messages.get(position - 1);
                // The type string is parsed as an integer and must be numeric; types other than 0
                // and 1 open nothing but are still marked read below.
                if (Integer.valueOf(message.getType()) == 0) {
                    // A type 0 message with no URL opens nothing.
                    if (!TextUtils.isEmpty(message.getUrl())) {
                        WebDialog webDialog = WebDialog.newInstance(
                                getStringByName("main_activity_sdk_msg_detail"), message.getUrl(),
                                WebDialogLayoutEnums.LAYOUT_NAME_DEFAULT.getLayoutName());
                        showChildDialog(webDialog);
                    }
                } else if (Integer.valueOf(message.getType()) == 1) {
                    LeWanChatDialog.newInstance(message.getId())
                            .show(activity.getSupportFragmentManager(), "LeWanChatDialog");
                }

                // The row is marked and redrawn first and the server is told afterwards; the
                // stored copy changes only when onMessageRead is called.
                if (message.getIs_read() == 0) {
                    message.setIs_read(1);
                    msgAdapter.notifyDataSetChanged();
                    ((MessageListPresenter) presenter).markRead(message.getId());
                }
            }
        });
    }

    @Override
    public void onMessagesLoaded(List<LeWanMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        msgAdapter.notifyDataSetChanged();

        // Stores the loaded list so the floating menu's message count can be refreshed from it;
        // the refresh is skipped when there is no menu helper.
        LeWanMessageStore.saveMessages(messages);
        if (LewanSDK.getInstance().getmSpiritMenuHelper() != null) {
            LewanSDK.getInstance().getmSpiritMenuHelper().refreshMessageCount();
        }
    }

    @Override
    public void onMessageRead(String messageId) {
        // Only messages already in the store are updated and broadcast; unknown ids are ignored.
        LeWanMessage message = LeWanMessageStore.findById(messageId);
        if (message != null) {
            message.setIs_read(1);
            LeWanMessageStore.saveMessage(message);
            RxBus.getInstance().post(message);
        }
    }
}
