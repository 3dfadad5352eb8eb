package com.dorlelor.adsdk.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dorlelor.adsdk.util.AdvertisingIdUtils;

/**
 * Builds the address of an ad request on the ad server, whose own address is the app's
 * meta-data entry {@code com.dorlelor.adsdk.AD_SERVER}.
 */
public class PSUrlBuilder {
    /**
     * The key of the server address in the manifest's meta-data.
     */
    private static final String SERVER_SETTING = "com.dorlelor.adsdk.AD_SERVER";

    private final Context context;
    private final int appId;
    private final int siteId;
    private final int type;

    public PSUrlBuilder(Context context, int appId, int siteId, int type) {
        this.context = context;
        this.appId = appId;
        this.siteId = siteId;
        this.type = type;
    }

    public String buildUrlString() {
        // For example, appId 1001, siteId 2001 and type 1 give
        // <server>/ads?appid=1001&siteid=2001&type=1&aid=<id>. aid stays empty until the
        // advertising id has been read.
        return Uri.parse(getServer(context)).buildUpon().appendPath("ads")
                .appendQueryParameter("appid", String.valueOf(appId))
                .appendQueryParameter("siteid", String.valueOf(siteId))
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("aid", AdvertisingIdUtils.getAdvertisingId())
                .build().toString();
    }

    /**
     * The ad server's address, as the app's manifest sets it.
     */
    public static String getServer(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(SERVER_SETTING);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; a miss becomes an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
