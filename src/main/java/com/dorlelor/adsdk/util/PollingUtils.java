package com.dorlelor.adsdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules the polling service and names the setting of its last run.
 */
public class PollingUtils {
    private static final String SERVICE_LAST_TIME = "PS_SERVICE_LAST_TIME";

    /**
     * Runs the service now and then every hour.
     */
    public static void startPollingService(Context context, Class<?> cls) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every call, so
        // setRepeating replaces the earlier alarm instead of adding one.
        PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, cls),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device. The first run is due at once.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR, operation);
    }

    /**
     * The setting that holds the service's last run time in ms, as text.
     */
    public static String getServiceLastTime() {
        return SERVICE_LAST_TIME;
    }
}
