package com.dorlelor.adsdk.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from Google Play services and keeps it for the ad requests.
 */
public class AdvertisingIdUtils {
    /**
     * volatile because it is written on the reading thread and read by request builders on other
     * threads. Empty until read, and it stays empty if the read fails.
     */
    private static volatile String advertisingId = "";

    /**
     * Reads the id off the main thread, as Play services requires.
     */
    public static void prepareAdvertisingId(final Context context) {
        // The application context, so the thread does not hold on to the caller.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                } catch (Exception e) {
                    // Play services is missing or failed: the requests go without an id.
                }
            }
        }).start();
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }
}
