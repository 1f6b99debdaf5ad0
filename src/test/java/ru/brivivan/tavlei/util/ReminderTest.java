/*
 * Exercises the reminder cycle under Robolectric, where the test drives delivery by idling the
 * main looper. The first test starts from an install-referrer broadcast, takes the PendingIntent
 * of the alarm it arms and broadcasts that intent back, so one full post-and-rearm round runs. The
 * second test calls Utils.setupNotification directly and steers it through the time stored under
 * "id" in the "notif" preferences. All timing checks allow a minute either way.
 */
package ru.brivivan.tavlei.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Job 16: the install broadcast arms a reminder three days on; the alarm posts it and re-arms.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * 3 * 24 * 3600 = 259200 is still int arithmetic; the trailing 1000L makes the product
     * 259,200,000 ms a long.
     */
    private static final long THREE_DAYS = 3 * 24 * 3600 * 1000L;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager mAlarms =
            shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager mNotifications =
            shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Robolectric's getNextScheduledAlarm removes the alarm it returns, so each call measures the
     * earliest alarm still pending.
     */
    private long nextAlarmIn() {
        return mAlarms.getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
    }

    @Test
    public void installArmsReminderAndAlarmPostsAndRearmsIt() {
        mContext.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
        // Peeked rather than taken, so this alarm's operation stays reachable after nextAlarmIn
        // removes it, and the check at the end sees only the alarm re-armed by the fired intent.
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
        assertEquals(THREE_DAYS, nextAlarmIn(), 60000);
        assertNull(mNotifications.getNotification(Utils.ID));

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("tavlei.notif", fired.getAction());
        mContext.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mNotifications.getNotification(Utils.ID));
        assertEquals(THREE_DAYS, nextAlarmIn(), 60000);
    }

    @Test
    public void scheduleOnlyPostsWhenTheSavedTimeHasPassed() {
        SharedPreferences pref = mContext.getSharedPreferences("notif", Context.MODE_PRIVATE);
        pref.edit().putLong("id", System.currentTimeMillis() + 3600000).commit();
        Utils.setupNotification(mContext);
        assertNull(mNotifications.getNotification(Utils.ID));
        // A stored time still an hour ahead posts nothing, yet the stored time is pushed to three
        // days from now.
        assertEquals(THREE_DAYS, pref.getLong("id", 0) - System.currentTimeMillis(), 60000);

        pref.edit().putLong("id", System.currentTimeMillis() - 1000).commit();
        Utils.setupNotification(mContext);
        assertNotNull(mNotifications.getNotification(Utils.ID));
        assertEquals(THREE_DAYS, nextAlarmIn(), 60000);
    }
}
