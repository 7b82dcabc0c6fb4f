/*
 * Checks the message push that starts at login. Login must schedule a repeating alarm whose intent
 * starts the push service. Running that intent must fetch and store messages and stop the service,
 * and the ball's badge must show the unread count. Turning push off must cancel the alarm, and a
 * toggle intent with false must stop the service without fetching.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvaza.sdk.db.dao.LeWanMessageStore;
import com.jalvaza.sdk.mvp.view.usercenter.SettingDialog;
import com.jalvaza.sdk.service.MsgPushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class MessagePushTest extends PlayerTestCase {

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private ServiceController<MsgPushService> startService(Intent intent) {
        // Builds the service with the given intent, creates it and delivers one start with flags 0
        // and start id 1.
        return Robolectric.buildService(MsgPushService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void loginSchedulesPushThatStoresMessagesAndShowsUnreadCount() {
        login("lewan001", "123456");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The interval must be 30 × 60 × 1000 = 1,800,000 ms, that is thirty minutes.
        assertEquals(30 * 60 * 1000, alarm.interval);
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MsgPushService.class.getName(), intent.getComponent().getClassName());

        assertEquals(0, LeWanMessageStore.countUnread());
        MsgPushService service = startService(intent).get();
        // Fetching runs asynchronously, so the test waits for the two unread messages before
        // checking that the service stopped itself.
        waitFor(() -> LeWanMessageStore.countUnread() == 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        TextView unread = null;
        for (View window : windows.getViews()) {
            // The ball lives in its own window, so every window is searched and the first badge
            // found is kept.
            unread = unread != null ? unread : view(window, "spirit_menu_unread");
        }
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("2", unread.getText().toString());
    }

    @Test
    public void pushOffCancelsTheAlarmAndStopsTheService() {
        login("lewan001", "123456");
        SettingDialog.setMsgPushEnabled(app, false);
        // Turning push off in settings leaves no scheduled alarm.
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());

        Intent off = new Intent(app, MsgPushService.class).setAction("action_push_toggle").putExtra("extra_toggle", false);
        MsgPushService service = startService(off).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A false toggle stops the service without requesting the message list.
        assertNull(server.lastRequest("sdk/message/list"));
    }
}
