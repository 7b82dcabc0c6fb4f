/*
 * Full-screen white settings dialog with no title bar and no view wiring. It also has a static
 * helper that turns a repeating wake-up alarm for MsgPushService on or off.
 */
package com.jalvaza.sdk.mvp.view.usercenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseDialogView;
import com.jalvaza.sdk.service.MsgPushService;
import com.jalvaza.sdk.utils.ResUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class SettingDialog extends BaseDialogView {

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getIdentifier(activity, "layout", "jalvaza_lewan_sdk_dialog_setting"), null);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>();
    }

    /**
     * Full screen with a white window background, unlike the fixed-size dialogs built with
     * buildDialogParams.
     */
    @Override
    protected BaseDialogParams createDialogParams() {

        return new BaseDialogParams(activity)
                .setFullScreen(true)
                .setDialogWindowBgResId(ResUtil.getColorId(activity, "white"));
    }

    @Override
    protected TitleBarLayout createTitleBar(View v) {
        // Returning null leaves the dialog without a title bar.
        return null;
    }

    @Override
    public void release() {

    }

    /**
     * 开启关闭消息推送
     *
     * @param enabled true：开启 false：关闭
     */
    public static void setMsgPushEnabled(Context context, boolean enabled) {
        // Both branches build the same intent. Android matches PendingIntents by component and
        // action but not by extras, so the cancel branch finds the alarm that was set with enabled
        // true.
        Intent msgPushIntent = new Intent(context, MsgPushService.class);
        msgPushIntent.setAction(MsgPushService.ACTION_PUSH_TOGGLE);
        msgPushIntent.putExtra(MsgPushService.EXTRA_TOGGLE, enabled);
        PendingIntent msgPushPendingIntent = PendingIntent.getService(context, 0, msgPushIntent, 0);
        // Time since boot is the clock ELAPSED_REALTIME_WAKEUP measures, so the first trigger is
        // due at once.
        long triggerAtTime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (enabled) {
            // Fires the toggle action now, then every 30 minutes, waking the device.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, AlarmManager.INTERVAL_HALF_HOUR, msgPushPendingIntent);
        } else {
            // Cancelling only removes the alarm; this path sends nothing to the service.
            am.cancel(msgPushPendingIntent);
        }
    }
}
