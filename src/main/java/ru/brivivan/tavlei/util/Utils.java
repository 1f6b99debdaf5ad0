/*
 * Schedules and posts a recurring reminder notification. setupNotification keeps the next due time
 * in the private "notif" preferences under "id", moves it to three days from now on every call,
 * and arms an AlarmManager broadcast for it through setupAlert. createInfoNotification posts the
 * reminder, which opens TavleiPlayActivity when tapped.
 */
package ru.brivivan.tavlei.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import java.util.Date;

import ru.brivivan.tavlei.R;
import ru.brivivan.tavlei.TavleiPlayActivity;

public class Utils {
    /**
     * A fixed notification id, so each posted reminder replaces the previous one instead of
     * stacking.
     */
    public final static int ID = 87432;
    public static void createInfoNotification(Context context, String notifText) {

        Intent notificationIntent = new Intent(context, TavleiPlayActivity.class);
        // Auto-cancel removes the notification after it is tapped. FLAG_CANCEL_CURRENT replaces
        // any earlier pending intent with request code 0, and setDefaults with every bit set turns
        // on the default sound, vibration and lights.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setTicker(notifText)
                .setContentText(notifText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifText))
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.app_name))
                .setDefaults(~0);
        Notification n = nb.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ID, n);
    }

    public static void setupNotification(Context context) {
        SharedPreferences pref = context.getSharedPreferences("notif", Context.MODE_PRIVATE);
        // A stored 0 means no reminder has been scheduled yet, as on first run.
        long saveTime = pref.getLong("id", 0);
        if (saveTime == 0) {
            Date date = new Date();
            // Date normalizes the overflowing minute count, so adding 60 * 24 * 3 = 4320 minutes
            // moves the time three days ahead.
            date.setMinutes(date.getMinutes() + (60 * 24 * 3));//3 дня
            pref.edit().putLong("id", date.getTime()).apply();
            Logger.debug("setupNotification " + date.toLocaleString());
            setupAlert(context, date.getTime());
        } else {
            long cur = new Date().getTime();
            Logger.debug("setupNotification " + cur + " " + saveTime);
            // If the stored time has already passed, the reminder is posted now before the next
            // one is scheduled. Otherwise the pending time is only moved to three days from now.
            if (saveTime <= cur) {
                Date date = new Date();
                date.setMinutes(date.getMinutes() + (60 * 24 * 3));//3 дня
                pref.edit().putLong("id", date.getTime()).apply();
                createInfoNotification(context, context.getString(R.string.notif_delay));
                Logger.debug("setupNotification " + date.toLocaleString());
                setupAlert(context, date.getTime());
            } else {
                Date date = new Date();
                date.setMinutes(date.getMinutes() + (60 * 24 * 3));//3 дня
                pref.edit().putLong("id", date.getTime()).apply();
                Logger.debug("setupNotification " + date.toLocaleString());
                setupAlert(context, date.getTime());
            }
        }
    }

    private static void setupAlert(final Context context, final long fiTime) {

        long curTimeInMillis = System.currentTimeMillis();
        Date date = new Date();
        date.setTime(fiTime);
        Logger.debug("setupAlert " + date.toLocaleString());

        Logger.debug("setupAlert " + curTimeInMillis);
        Logger.debug("setupAlert " + fiTime);
        Logger.debug("setupAlert " + (fiTime - curTimeInMillis));
        Logger.debug("setupAlert " + (fiTime - curTimeInMillis + curTimeInMillis));

        Intent intentP = new Intent();
        intentP.setAction("tavlei.notif");
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
        // AlarmManager.set replaces the earlier alarm instead of adding a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                intentP, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The trigger expression reduces to fiTime. RTC_WAKEUP wakes the device at that wall-clock
        // time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, fiTime - curTimeInMillis + curTimeInMillis, pIntent);

    }
}
