/*
 * Binds chat messages into one row layout that carries both a left and a right avatar. Each bind
 * picks a side from is_self, shows only that side's avatar and aligns the body to match. Avatars
 * load through Universal Image Loader with one DisplayImageOptions built in the constructor.
 * removeDisposable is there for the chat dialog to call on close and does nothing.
 */
package com.jalvaza.sdk.adapter.message;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.adapter.LeWanSdkBaseAdapter;
import com.jalvaza.sdk.adapter.ViewHolder;
import com.jalvaza.sdk.cache.ImageOptionFactory;
import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 聊天列表的适配器：玩家自己发的（is_self == 1）靠右，其余靠左；头像为圆形，发送中的显示“发送中”。
 * 头像由 ImageLoader 加载到各自的 ImageView。
 */
public class MessageChatAdapter extends LeWanSdkBaseAdapter<MessageChat> {

    /**
     * The current_status value for a message still being sent; any other value hides the status
     * text.
     */
    private static final int STATUS_SENDING = 1;

    private final DisplayImageOptions avatarOptions;

    public MessageChatAdapter(Context context, List<MessageChat> dataList) {
        super(context, dataList);
        // sizePx 0 makes ImageOptionFactory use CircleBitmapDisplayer, so avatars are full circles
        // at any size; these options are built once rather than per row.
        avatarOptions = ImageOptionFactory.createImageOption(context, ImageOptionFactory.KIND_AVATAR, 0);
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_item_chat");
    }

    @Override
    public void getView(int index, ViewHolder holder) {
        MessageChat chat = dataList.get(index);
        TextView timeTv = (TextView) holder.getView(ResUtil.getId(context, "tv_chat_item_time"));
        LinearLayout bodyLayout = (LinearLayout) holder.getView(ResUtil.getId(context, "ll_chat_item_body"));
        TextView contentTv = (TextView) holder.getView(ResUtil.getId(context, "tv_chat_item_content"));
        TextView statusTv = (TextView) holder.getView(ResUtil.getId(context, "tv_chat_item_status"));
        ImageView leftAvatar = (ImageView) holder.getView(ResUtil.getId(context, "iv_chat_item_avatar_left"));
        ImageView rightAvatar = (ImageView) holder.getView(ResUtil.getId(context, "iv_chat_item_avatar_right"));

        timeTv.setText(chat.getTime());
        contentTv.setText(chat.getContent());

        // Only 1 marks the player's own message; 0 or any other value is drawn on the left.
        boolean isSelf = chat.getIs_self() == 1;
        bodyLayout.setGravity(isSelf ? Gravity.END : Gravity.START);
        leftAvatar.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        // Both avatars are set on every bind, since a reused row may still show the other side's.
        rightAvatar.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        statusTv.setVisibility(chat.getCurrent_status() == STATUS_SENDING ? View.VISIBLE : View.GONE);
        // The URL goes only to the visible avatar; the hidden one keeps whatever it last showed.
        loadAvatar(isSelf ? rightAvatar : leftAvatar, chat.getUser_avatar());
    }

    /**
     * Shows the placeholder, then the round avatar once it has loaded; the image loader drops a
     * reused row's earlier load.
     */
    private void loadAvatar(ImageView avatar, String url) {
        ImageLoader.getInstance().displayImage(url, avatar, avatarOptions);
    }

    /**
     * Called when the chat dialog closes. Nothing is left to cancel: the image loader holds the
     * avatars weakly and skips a load whose view has gone.
     */
    public void removeDisposable() {
    }
}
