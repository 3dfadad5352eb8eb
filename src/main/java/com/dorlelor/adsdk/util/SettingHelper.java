/*
 * Keeps the SDK's settings in one private SharedPreferences file named adsdk. Each call looks the
 * file up again and reads or writes a single key. Writes use apply, which updates memory at once
 * and saves to disk in the background.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SDK's settings, all in one preferences file.
 */
public class SettingHelper {
    private static final String PREFERENCES = "adsdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A key stored with another type makes SharedPreferences throw ClassCastException.
     */
    public static int getPreferenceInt(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public static void setPreferenceInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static String getPreferenceString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void setPreferenceString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
