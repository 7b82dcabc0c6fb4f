/*
 * onStartCommand acts only on the toggle action: true starts one message fetch through a
 * BasePresenter's API service, and false stops the service. The fetch ends in stopSelf on both
 * success and error, and onDestroy disposes any request still pending through the presenter.
 * START_NOT_STICKY means a killed service is not recreated, and the next start command runs the
 * same logic again.
 */
package com.jalvaza.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.DaoHelper;
import com.jalvaza.sdk.db.dao.LeWanMessageStore;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;

import java.util.List;

/**
 * 消息推送服务：SettingDialog.setMsgPushEnabled 用闹钟每 30 分钟发来 action_push_toggle。
 * extra_toggle 为 true 时拉取消息、存入本地库并刷新悬浮球的未读标记，拉取有了结果就停止服务；为 false 时停止服务。
 */
public class MsgPushService extends Service {

    public static final String ACTION_PUSH_TOGGLE = "action_push_toggle";
    public static final String EXTRA_TOGGLE = "extra_toggle";

    private BasePresenter presenter = new BasePresenter();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or another action does nothing, and the service is not stopped here.
        if (intent != null && ACTION_PUSH_TOGGLE.equals(intent.getAction())) {
            if (intent.getBooleanExtra(EXTRA_TOGGLE, false)) {
                fetchMessages();
            } else {
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    private void fetchMessages() {
        // The alarm may start the service in a process where the SDK was not initialised yet.
        DaoHelper.getInstance(getApplicationContext());
        presenter.addDisposable(presenter.getApiService(this).getMessages(), new BaseObserver<List<LeWanMessage>>() {
            @Override
            public void onSuccess(List<LeWanMessage> messages) {
                LeWanMessageStore.saveMessages(messages);
                // When getmSpiritMenuHelper returns null, only the store is updated.
                if (LewanSDK.getInstance().getmSpiritMenuHelper() != null) {
                    LewanSDK.getInstance().getmSpiritMenuHelper().refreshMessageCount();
                }
                stopSelf();
            }

            @Override
            public void onError(String message) {
                stopSelf();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the request keeps a fetch that outlives the service from calling back into it.
        presenter.removeDisposable();
    }
}
