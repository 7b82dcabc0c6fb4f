/*
 * Fills each row of the server-opening list with the server name and a start-time label. Servers
 * starting on the current day get an opened-or-today marker with an HH:mm time, and other days
 * show month-day and hour-minute cut from the start string. Rows come from the list handed to the
 * base adapter, which also takes the layout id and supplies a ViewHolder.
 */
package com.jalvaza.sdk.adapter.server;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalvaza.sdk.adapter.LeWanSdkBaseAdapter;
import com.jalvaza.sdk.adapter.ViewHolder;
import com.jalvaza.sdk.mvp.model.home.ServerItemBean;
import com.jalvaza.sdk.utils.DateUtils;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.utils.TimeRender;

import java.util.Date;
import java.util.List;

/**
 * 说明:开服列表适配器
 */

public class ServerListAdapter extends LeWanSdkBaseAdapter<ServerItemBean> {


    public ServerListAdapter(Context context, List<ServerItemBean> dataList) {
        super(context, dataList);
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getLayoutId(context, "jalvaza_lewan_sdk_server_list_item");
    }

    @Override
    public void getView(int index, ViewHolder holder) {
        TextView timeTv = (TextView) holder.getView(ResUtil.getId(context, "server_item_time"));
        TextView serverNameTv = (TextView) holder.getView(ResUtil.getId(context, "server_item_name"));
        ServerItemBean serverItemBean = dataList.get(index);
        String startTime = serverItemBean.getStar_time();
        // Both sides are formatted as yyyy-MM-dd, so this is a calendar-day equality check, not a
        // time comparison.
        if (TimeRender.getFormatString(DateUtils.parseDate(startTime), "yyyy-MM-dd")
                .equals(TimeRender.getFormatString(System.currentTimeMillis(), "yyyy-MM-dd"))) {
            // The shown time comes from the timestamp field, while the opened-or-not decision
            // below uses the parsed start string.
            String timeFormat = DateUtils.formatTimestamp(serverItemBean.getStar_timestamp(), "HH:mm");
            Date time = new Date(DateUtils.parseDate(startTime));
            Date date = new Date();
            if (date.after(time)) {
                timeTv.setText("已开    " + timeFormat);
            } else {
                timeTv.setText("今日    " + timeFormat);
            }


        } else {
            // An empty start string returns before the name is set, so neither view of this row is
            // updated.
            if(TextUtils.isEmpty(startTime)){
                return;
            }
            // For a string shaped yyyy-MM-dd HH:mm:ss this keeps MM-dd HH:mm, and the space split
            // then yields the day part and the time part.
            String sub = startTime.substring(startTime.indexOf("-") + 1, startTime.lastIndexOf(":"));
            String[] split = sub.split(" ");
            if (split.length == 0) {
                timeTv.setText(sub);
            } else {
                timeTv.setText(split[0] + "    " + split[1]);
            }

        }
        serverNameTv.setText(serverItemBean.getServer_name());

    }


}
