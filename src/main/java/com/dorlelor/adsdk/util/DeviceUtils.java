package com.dorlelor.adsdk.util;

import android.content.Context;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen facts, and the state of the ad click being followed.
 */
public class DeviceUtils {
    /**
     * Follows the clicked ad's url.
     */
    public static WebView sWebView;
    /**
     * Time limit of the click's follow-up.
     */
    public static Timer sTimer;
    /**
     * Scheduled on sTimer; when it runs, it opens the last address the click reached.
     */
    public static TimerTask sTask;

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * One of Configuration's ORIENTATION_ constants.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
