/*
 * Binds each LeWanMessage into a row. Text fields are set directly and the unread dot follows
 * is_read. The icon either loads from its URL through HttpImageLoader or falls back to the app
 * icon.
 */
package com.jalvaza.sdk.adapter.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.sdk.adapter.LeWanSdkBaseAdapter;
import com.jalvaza.sdk.adapter.ViewHolder;
import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.cache.ImageOptionFactory;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.utils.ResUtil;

import java.util.List;

/**
 * 消息列表的适配器：图标、标题、内容、时间，未读（is_read == 0）的消息显示红点。
 */
public class LeWanMsgAdapter extends LeWanSdkBaseAdapter<LeWanMessage> {

    public LeWanMsgAdapter(Context context, List<LeWanMessage> dataList) {
        super(context, dataList);
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_item_message");
    }

    @Override
    public void getView(int index, ViewHolder holder) {
        // Read fresh on every bind, since the same row view is rebound to different messages as
        // the list scrolls.
        LeWanMessage message = dataList.get(index);
        ImageView iconIv = (ImageView) holder.getView(ResUtil.getId(context, "iv_message_item_icon"));
        TextView nameTv = (TextView) holder.getView(ResUtil.getId(context, "tv_message_item_name"));
        TextView contentTv = (TextView) holder.getView(ResUtil.getId(context, "tv_message_item_content"));
        TextView timeTv = (TextView) holder.getView(ResUtil.getId(context, "tv_message_item_time"));
        // The unread marker is a plain View, so only its visibility changes.
        View unreadDot = holder.getView(ResUtil.getId(context, "v_message_item_unread"));

        nameTv.setText(message.getName());
        contentTv.setText(message.getContent());
        timeTv.setText(message.getTime());
        // Only 0 counts as unread; 1 or any other value hides the dot, and setting GONE matters
        // for reused rows.
        unreadDot.setVisibility(message.getIs_read() == 0 ? View.VISIBLE : View.GONE);

        if (TextUtils.isEmpty(message.getIcon_url())) {
            // A reused row must not keep the previous message's icon.
            iconIv.setImageResource(ResUtil.getDrawableId(context, "jalvaza_lewan_sdk_app_icon"));
        } else {
            HttpImageLoader.load(context, iconIv, message.getIcon_url(),
                    ImageOptionFactory.KIND_DEFAULT);
        }
    }
}
