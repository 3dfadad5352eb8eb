/*
 * Runs one polling report for each start. It stamps the current time under PollingUtils' last-run
 * setting and builds a type 0 ads request from the stored PS_AID and PS_SID ids, using 0 when they
 * are unset. It sends the request through GZipRequest. Either callback stops the queue and the
 * service, and the answer is not read.
 */
package com.dorlelor.adsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorlelor.adsdk.network.PSUrlBuilder;
import com.dorlelor.adsdk.util.GZipRequest;
import com.dorlelor.adsdk.util.PollingUtils;
import com.dorlelor.adsdk.util.SettingHelper;

/**
 * The polling service: reports the stored app and site to the ad server, records its run time and
 * stops.
 */
public class OptimizeService extends Service {
    /**
     * The request type of a polling report; ads are requested with their own types.
     */
    private static final int POLLING = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Stamped before the request, so each run is recorded even when the request fails; the
        // time is stored as text in milliseconds.
        SettingHelper.setPreferenceString(this, PollingUtils.getServiceLastTime(), String.valueOf(System.currentTimeMillis()));
        int appId = SettingHelper.getPreferenceInt(this, "PS_AID", 0);
        int siteId = SettingHelper.getPreferenceInt(this, "PS_SID", 0);
        String url = new PSUrlBuilder(this, appId, siteId, POLLING).buildUrlString();
        // A fresh queue for each start; stopping it in both callbacks ends its dispatcher threads.
        final RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(new GZipRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                // stopSelf with this startId stops the service only if no later start has arrived.
                stopSelf(startId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                stopSelf(startId);
            }
        }));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
