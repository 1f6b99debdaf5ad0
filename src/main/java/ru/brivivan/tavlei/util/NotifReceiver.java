/*
 * On its broadcast, posts the delay reminder notification at once, then calls
 * Utils.setupNotification to store the next due time and re-arm the alarm.
 */
package ru.brivivan.tavlei.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import ru.brivivan.tavlei.R;

public class NotifReceiver extends WakefulBroadcastReceiver {
    public NotifReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("NotifReceiver ");
        Utils.createInfoNotification(context, context.getString(R.string.notif_delay));
        Utils.setupNotification(context);
    }
}
