/*
 * Binds each StrategyItemBean's title and time into its row. Resource ids are looked up by name
 * through ResUtil on every bind, and ViewHolder caches the views found.
 */
package com.jalvaza.sdk.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jalvaza.sdk.mvp.model.strategy.StrategyItemBean;
import com.jalvaza.sdk.utils.ResUtil;

import java.util.List;

/**
 * 攻略 / 活动列表的适配器：标题和时间。
 */
public class StrategyListAdapter extends LeWanSdkBaseAdapter<StrategyItemBean> {

    public StrategyListAdapter(Context context, List<StrategyItemBean> dataList) {
        super(context, dataList);
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_item_strategy");
    }

    @Override
    public void getView(int index, ViewHolder holder) {
        // index is a position below getCount, so it is always within dataList.
        StrategyItemBean item = dataList.get(index);
        TextView titleTv = (TextView) holder.getView(ResUtil.getId(context, "tv_strategy_item_title"));
        TextView timeTv = (TextView) holder.getView(ResUtil.getId(context, "tv_strategy_item_time"));
        titleTv.setText(item.getTitle());
        timeTv.setText(item.getTime());
    }
}
