/*
 * Binds each GiftItemData into a row of name, content and code. The code line's visibility is
 * chosen on every bind because rows are reused.
 */
package com.jalvaza.sdk.adapter.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.sdk.adapter.LeWanSdkBaseAdapter;
import com.jalvaza.sdk.adapter.ViewHolder;
import com.jalvaza.sdk.mvp.model.gift.GiftItemData;
import com.jalvaza.sdk.utils.ResUtil;

import java.util.List;

/**
 * 礼包列表的适配器：名称、内容，已领取的礼包显示礼包码。
 */
public class GiftListAdapter extends LeWanSdkBaseAdapter<GiftItemData> {

    public GiftListAdapter(Context context, List<GiftItemData> dataList) {
        super(context, dataList);
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_item_gift");
    }

    @Override
    public void getView(int index, ViewHolder holder) {
        GiftItemData gift = dataList.get(index);
        TextView nameTv = (TextView) holder.getView(ResUtil.getId(context, "tv_gift_item_name"));
        TextView contentTv = (TextView) holder.getView(ResUtil.getId(context, "tv_gift_item_content"));
        TextView codeTv = (TextView) holder.getView(ResUtil.getId(context, "tv_gift_item_code"));
        nameTv.setText(gift.getName());
        contentTv.setText(gift.getContent());
        // TextUtils.isEmpty treats null and "" alike, so a gift with either gets no code line.
        if (TextUtils.isEmpty(gift.getCode())) {
            codeTv.setVisibility(View.GONE);
        } else {
            // Set back to VISIBLE explicitly, because a reused row may have been hidden for an
            // earlier gift without a code.
            codeTv.setVisibility(View.VISIBLE);
            // The string resource is a format string; getString(id, code) fills its placeholder
            // with the code.
            codeTv.setText(context.getString(ResUtil.getStringId(context, "adapter_gift_code"),
                    gift.getCode()));
        }
    }
}
