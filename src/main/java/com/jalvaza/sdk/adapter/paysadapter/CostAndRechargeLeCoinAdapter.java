/*
 * Binds payment records into a shared row layout. requestType, fixed at construction, decides only
 * where the title comes from; order id, time, amount and status are filled the same way for both
 * kinds. The numeric status becomes a string resource name through statusName.
 */
package com.jalvaza.sdk.adapter.paysadapter;

import android.content.Context;
import android.widget.TextView;

import com.jalvaza.sdk.adapter.LeWanSdkBaseAdapter;
import com.jalvaza.sdk.adapter.ViewHolder;
import com.jalvaza.sdk.mvp.model.pay.record.CostRecordInfo;
import com.jalvaza.sdk.utils.ResUtil;

import java.util.List;

/**
 * 充值记录列表的适配器：requestType 0 是游戏充值记录（标题为商品名称），1 是乐币充值记录（标题为“乐币充值”）；
 * 每行显示订单号、时间、金额和状态。
 */
public class CostAndRechargeLeCoinAdapter extends LeWanSdkBaseAdapter<CostRecordInfo> {

    /** requestType of the LeCoin recharge records */
    private static final int TYPE_LE_COIN = 1;

    /**
     * Any value but 1 is treated as game records, so 0 and unknown types show the record's own
     * name.
     */
    private final int requestType;

    public CostAndRechargeLeCoinAdapter(Context context, List<CostRecordInfo> dataList,
                                        int requestType) {
        super(context, dataList);
        this.requestType = requestType;
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_item_cost_record");
    }

    @Override
    public void getView(int index, ViewHolder holder) {
        CostRecordInfo record = dataList.get(index);
        TextView nameTv = (TextView) holder.getView(ResUtil.getId(context, "tv_record_item_name"));
        TextView statusTv = (TextView) holder.getView(ResUtil.getId(context, "tv_record_item_status"));
        TextView orderTv = (TextView) holder.getView(ResUtil.getId(context, "tv_record_item_orderid"));
        TextView timeTv = (TextView) holder.getView(ResUtil.getId(context, "tv_record_item_time"));
        TextView amountTv = (TextView) holder.getView(ResUtil.getId(context, "tv_record_item_amount"));

        if (requestType == TYPE_LE_COIN) {
            nameTv.setText(ResUtil.getString(context, "adapter_record_lecoin_title"));
        } else {
            nameTv.setText(record.getName());
        }
        // adapter_record_orderid is a format string; getString(id, orderid) fills its placeholder
        // with the order id.
        orderTv.setText(context.getString(ResUtil.getStringId(context, "adapter_record_orderid"),
                record.getOrderid()));
        timeTv.setText(record.getTime());
        amountTv.setText(context.getString(ResUtil.getStringId(context, "adapter_record_amount"),
                record.getAmount()));
        // statusName gives a resource name that ResUtil resolves to text, so a new status needs
        // both a case below and a string resource.
        statusTv.setText(ResUtil.getString(context, statusName(record.getStatus())));
    }

    /**
     * 1 maps to success, 2 to fail, and 0, negatives or any unknown code fall back to unpaid.
     */
    private static String statusName(int status) {
        switch (status) {
            case 1:
                return "adapter_record_status_success";
            case 2:
                return "adapter_record_status_fail";
            default:
                return "adapter_record_status_unpaid";
        }
    }
}
