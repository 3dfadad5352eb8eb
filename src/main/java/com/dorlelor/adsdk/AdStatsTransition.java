/*
 * Reports an ad click to the ad server, then opens the ad's url in whatever app handles it.
 * onCreate sends the report built from the intent's ids. It then opens the url at once when the
 * "browser" extra is true. Otherwise it loads the url in a WebView whose client watches each
 * redirect: a store link opens as soon as it is reached, and if none is reached a timer opens the
 * last address after FOLLOW_LIMIT_MS. The WebView, timer and task live in DeviceUtils' static
 * fields, and the first open call decides the url that is shown.
 */
package com.dorlelor.adsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlelor.adsdk.network.PSUrlBuilder;
import com.dorlelor.adsdk.util.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Opened by an ad click: reports the click to the ad server and opens the ad's url, a store url at
 * once, any other after following it to a store link or to the end of its time limit.
 */
public class AdStatsTransition extends Activity {
    public static final int AD_TYPE_BANNER = 1;
    public static final int AD_TYPE_INTERSTITIAL = 2;

    /**
     * How long a url is followed before the last address it reached is opened.
     */
    private static final long FOLLOW_LIMIT_MS = 10000;

    /**
     * Starts as the intent's url and is overwritten by each redirect the WebView client sees, so
     * the timer opens the furthest address reached.
     */
    private String lastUrl;
    /**
     * Set by the first open call, so a later call from the client or the timer returns at once.
     */
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        lastUrl = intent.getStringExtra("url");
        if (lastUrl == null) {
            finish();
            return;
        }
        reportClick(intent);
        if (intent.getBooleanExtra("browser", false)) {
            open(lastUrl);
            return;
        }
        // Made on the application context and not added to any layout here; it only follows the
        // url's redirects.
        DeviceUtils.sWebView = new WebView(getApplicationContext());
        DeviceUtils.sWebView.getSettings().setJavaScriptEnabled(true);
        DeviceUtils.sWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                lastUrl = url;
                // Returning true keeps the WebView from loading the store page itself, since open
                // hands it to the store app; any other url loads in place and keeps being
                // followed.
                if (isStoreUrl(url)) {
                    open(url);
                    return true;
                }
                return false;
            }
        });
        DeviceUtils.sTimer = new Timer();
        DeviceUtils.sTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so open is posted to the UI
                // thread, where the client's callbacks also run and where opened is read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        open(lastUrl);
                    }
                });
            }
        };
        DeviceUtils.sTimer.schedule(DeviceUtils.sTask, FOLLOW_LIMIT_MS);
        DeviceUtils.sWebView.loadUrl(lastUrl);
    }

    private void reportClick(Intent intent) {
        Uri.Builder report = Uri.parse(PSUrlBuilder.getServer(this)).buildUpon().appendPath("click");
        // Each id is sent as text, with 0 for a missing extra; for example site 2001 and camp 102
        // become site=2001&camp=102, in this key order, before the package.
        for (String key : new String[]{"site", "camp", "appid", "type", "adPlace"}) {
            report.appendQueryParameter(key, String.valueOf(intent.getIntExtra(key, 0)));
        }
        report.appendQueryParameter("package", intent.getStringExtra("package"));
        // The empty listener ignores the answer and no error listener is given, so the report is
        // not waited on.
        Volley.newRequestQueue(getApplicationContext()).add(new StringRequest(report.build().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, null));
    }

    private static boolean isStoreUrl(String url) {
        return url.startsWith("market:") || url.startsWith("https://play.google.com/store")
                || url.startsWith("http://play.google.com/store");
    }

    /**
     * Opens the url once, ends the follow-up and finishes.
     */
    private void open(String url) {
        if (opened) {
            return;
        }
        opened = true;
        // The browser path creates neither a timer nor a WebView in this activity, hence the null
        // checks.
        if (DeviceUtils.sTimer != null) {
            DeviceUtils.sTimer.cancel();
        }
        if (DeviceUtils.sWebView != null) {
            DeviceUtils.sWebView.stopLoading();
        }
        try {
            // NEW_TASK lets the store or browser start in its own task, apart from this finishing
            // activity.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Nothing on the device opens it.
        }
        // Runs even when no app could open the url, so a failed launch still closes the activity.
        finish();
    }
}
