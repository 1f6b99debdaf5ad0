/*
 * Responds to its broadcast by running Utils.setupNotification, which stores the next reminder
 * time and arms the alarm for it.
 */
package ru.brivivan.tavlei.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class InstallReceiver extends WakefulBroadcastReceiver {
    public InstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("InstallReceiver ");
        Utils.setupNotification(context);
    }
}
