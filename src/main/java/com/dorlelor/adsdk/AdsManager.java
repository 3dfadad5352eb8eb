/*
 * Fetches ads from a remote endpoint and shows them either as a self-refreshing banner view or as
 * a full-screen interstitial added through the window manager. loadAds waits half a second, then
 * requestAds sends a GZip request whose response is posted to the constructor's handler. That
 * handler parses the response into the shared ads list and, once loadCount reaches zero, tells the
 * listener. getBannerView and showInterstitialAd read that list and pick an index using
 * '#'-separated package lists stored in preferences, so that recently shown apps are skipped.
 * destroy tears down the timers, request queue, handler and banner views, and any response
 * arriving after that is dropped.
 */
package com.dorlelor.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.dorlelor.adsdk.model.Ads;
import com.dorlelor.adsdk.network.PSUrlBuilder;
import com.dorlelor.adsdk.util.AdvertisingIdUtils;
import com.dorlelor.adsdk.util.DeviceUtils;
import com.dorlelor.adsdk.util.GZipRequest;
import com.dorlelor.adsdk.util.PollingUtils;
import com.dorlelor.adsdk.util.SettingHelper;
import com.dorlelor.adsdk.util.VolleyBitmapCache;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Call order: construct, call loadAds, wait for onAdsLoaded, then call getBannerView or
 * showInterstitialAd. Both of those return null or do nothing while the ads list is null or empty.
 */
public class AdsManager {
    /**
     * ad type is banner
     */
    public final static int BANNER_AD = 1;

    /**
     * ad type is interstitial
     */
    public final static int INTETSTITIAL_AD = 2;

    /**
     * ad type is native
     */
    public final static int NATIVE_AD = 3;

    /**
     * Used for views, preferences, intents and the window service. showInterstitialAd casts it to
     * Activity, so interstitials need an Activity here.
     */
    Context context;

    /**
     * Created on the first banner build; destroy cancels it and sets it to null together with
     * refreshTask.
     */
    private Timer refreshTimer;

    /**
     * Scheduled once per built banner layout, because getBannerView returns the cached layout
     * before it reaches the schedule call.
     */
    private TimerTask refreshTask;
    /**
     * app id
     */
    int appId;

    /**
     * site id
     */
    int siteId;

    /**
     * image load instance
     */
    ImageLoader imageLoader;

    /**
     * handler
     */
    Handler handler;

    /**
     * ad list
     */
    ArrayList<Ads> ads;

    /**
     * pending request count
     */
    int loadCount;
    /**
     * banner index
     */
    int bannerIndex;
    /**
     * interstitial index
     */
    int interstitialIndex = 0;
    /**
     * banner layout
     */
    private RelativeLayout bannerLayout;
    /**
     * icon view
     */
    NetworkImageView iconView;
    /**
     * title view
     */
    TextView titleView;
    /**
     * description view
     */
    TextView descriptionView;
    /**
     * ad label
     */
    private TextView adLabel;
    /**
     * calltoaction button
     */
    TextView ctaButton;
    /**
     * listener
     */
    AdsLoadListener listener;
    /**
     * request queue
     */
    RequestQueue requestQueue;
    /**
     * icon size
     */
    private int iconSize;

    /**
     * Fixed width shared by the title and the description: 400 scaled by half the screen density,
     * so density 3.0 gives 600 px.
     */
    private int titleWidth;

    /**
     * Full width and iconSize tall, so the banner is exactly as high as its icon and its button.
     */
    private RelativeLayout.LayoutParams bannerParams;

    private RelativeLayout.LayoutParams iconParams;

    private RelativeLayout.LayoutParams adLabelParams;

    private RelativeLayout.LayoutParams titleParams;

    /**
     * Placed to the right of the icon (id 1) and below the title (id 2), with the same scaled left
     * margin as the title.
     */
    private RelativeLayout.LayoutParams descriptionParams;

    /**
     * A square iconSize box at the right edge, mirroring the icon on the left.
     */
    private RelativeLayout.LayoutParams buttonParams;

    /**
     * constructor of adsmanager
     */
    public AdsManager(Context context, int appId, int siteId) {
        this.context = context;
        this.appId = appId;
        this.siteId = siteId;
        // One queue per manager, stopped by destroy. The image loader uses the same queue together
        // with the bitmap cache from VolleyBitmapCache.
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, VolleyBitmapCache.getCache());
        // Writes the site and app ids to preferences on every construction, overwriting earlier
        // values.
        SettingHelper.setPreferenceInt(context,"PS_SID", siteId);
        SettingHelper.setPreferenceInt(context,"PS_AID", appId);
        // A missing stored time defaults to "0", which starts the polling service. A stored value
        // that is not a number makes parseLong throw NumberFormatException.
        long lastTime = Long.parseLong(SettingHelper.getPreferenceString(context,PollingUtils.getServiceLastTime(),"0"));
        if(lastTime == 0){
            PollingUtils.startPollingService(context.getApplicationContext(), OptimizeService.class);
        }

        // A Handler built with no arguments binds to the Looper of the constructing thread. The
        // manager must therefore be created on a thread with a Looper, and both response handling
        // and banner refreshes run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is the raw response string. Parsed ads are appended, so if several
                // requests were pending the list collects all of them before the listener is
                // called.
                ads.addAll(Ads.parseList((String) msg.obj));
                loadCount -= 1;
                // Only the response that brings loadCount to zero notifies the listener. loadAds
                // sets the count to 1, so the first response does. An empty parse result is
                // reported as a failure with an empty message.
                if (loadCount == 0) {
                    if (ads == null || ads.size() == 0) {
                        listener.onAdsFail("");
                    } else {
                        listener.onAdsLoaded();
                    }
                }
            }
        };
    }

    /**
     * release resources
     * when context finish
     */
    public void destroy() {
        if (ads != null) {
            ads.clear();
        }
        // This timer, task and WebView are static fields of DeviceUtils, so these calls stop them
        // for every AdsManager, not just this instance.
        if (DeviceUtils.sTask != null) {
            DeviceUtils.sTask.cancel();
            DeviceUtils.sTask = null;
        }

        if (DeviceUtils.sTimer != null) {
            DeviceUtils.sTimer.cancel();
            DeviceUtils.sTimer = null;
        }

        if (DeviceUtils.sWebView != null) {
            // Exceptions from tearing down the WebView are swallowed so the rest of destroy still
            // runs.
            try {
                DeviceUtils.sWebView.stopLoading();
                DeviceUtils.sWebView.clearCache(true);
                DeviceUtils.sWebView.destroy();
                DeviceUtils.sWebView = null;
            } catch (Exception e) {
            }
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (refreshTask != null){
            refreshTask.cancel();
            refreshTask = null;
        }

        if (refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (handler != null){
            handler = null;
        }

        if (titleView != null) {
            titleView = null;
        }

        if (descriptionView != null) {
            descriptionView = null;
        }

        if (adLabel != null) {
            adLabel = null;
        }
        if (ctaButton != null) {
            ctaButton = null;
        }
        if (bannerLayout != null) {
            // With bannerLayout cleared, the next getBannerView builds a fresh layout instead of
            // returning the old one.
            bannerLayout = null;
        }
    }

    /**
     * register click event on your native ad view.
     * @param nativeView native ad view
     * @param listener ad click listener
     */
    public void registerNativeView(View nativeView, final AdsClickListener listener) {
        // The listener removes itself before calling back, so each registration reports at most
        // one click.
        nativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setOnClickListener(null);
                listener.onAdsClicked();
            }
        });
    }

    /**
     * load ad
     *
     * @param listener  ad load listener
     * @param type ad type
     */
    public void loadAds(AdsLoadListener listener, int type) {
        // Prepares the advertising id, then defers the request by 500 ms on a Handler bound to the
        // calling thread's Looper.
        AdvertisingIdUtils.prepareAdvertisingId(context);
        this.listener = listener;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // loadCount is set inside the delayed task, right before the single request that
                // the handler counts down.
                loadCount = 1;
                requestAds(listener, type);
            }
        },500);
    }

    /**
     * request ads of the given type and reset the ad list
     */
    private void requestAds(final AdsLoadListener listener, final int type) {
        // Each request replaces the ad list; the banner and interstitial indexes wrap past its end.
        ads = new ArrayList<>();
        // The URL is built from the context, both ids and the ad type. The type is also used as
        // the message's what field.
        String url = new PSUrlBuilder(context, appId, siteId, type).buildUrlString();
        GZipRequest request = new GZipRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An answer that arrives after destroy is dropped.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(type, response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors go straight to the listener. loadCount is not decremented, and the ad
                // list stays the empty one created above.
                listener.onAdsFail(String.valueOf(error));
            }
        });
        requestQueue.add(request);
    }

    /**
     * get banner view
     */
    public View getBannerView() {
        // A banner that has already been built is returned as is; after that its content changes
        // only through the refresh task.
        if (bannerLayout != null) {
            return bannerLayout;
        }
        // Returns null before ads have loaded, or when the load produced none.
        if (ads == null || ads.size() == 0) {
            return null;
        }

        // Chooses bannerIndex before any view reads it.
        recordRecentShuffleApp();

        bannerLayout = new RelativeLayout(context);
        // Icon size is 110 scaled by half the screen density: density 2.0 gives 110 px, density
        // 3.0 gives 165 px.
        iconSize = (int) (110f * (DeviceUtils.getScreenDensity(context) / 2));
        bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, iconSize);
        bannerLayout.setLayoutParams(bannerParams);
        bannerLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));

        iconView = new NetworkImageView(context);
        titleView = new TextView(context);
        descriptionView = new TextView(context);
        adLabel = new TextView(context);
        // ctaButton is declared as a TextView but holds a Button.
        ctaButton = new Button(context);

        iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Ids 1 and 2 are the anchors for the RIGHT_OF and BELOW rules below, so changing them
        // means updating those rules too.
        iconView.setId(1);
        bannerLayout.addView(iconView, iconParams);

        adLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adLabel.setTextSize(10);
        adLabel.setText("AD");
        adLabel.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
        adLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        adLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bannerLayout.addView(adLabel, adLabelParams);

        titleWidth = (int) (400f * (DeviceUtils.getScreenDensity(context) / 2));
        titleParams = new RelativeLayout.LayoutParams(titleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, 1);
        titleParams.leftMargin = (int) (30f * (DeviceUtils.getScreenDensity(context) / 2));
        titleView.setSingleLine(true);
        titleView.setTextSize(18);
        titleView.setTextColor(context.getResources().getColor(android.R.color.black));
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setId(2);

        descriptionParams = new RelativeLayout.LayoutParams(titleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionParams.addRule(RelativeLayout.RIGHT_OF, 1);
        descriptionParams.addRule(RelativeLayout.BELOW, 2);

        descriptionParams.leftMargin = (int) (30f * (DeviceUtils.getScreenDensity(context) / 2));
        descriptionParams.topMargin = (int) (10f * (DeviceUtils.getScreenDensity(context) / 2));

        // The description always reserves two lines, which keeps the banner content height stable.
        descriptionView.setLines(2);
        descriptionView.setTextSize(11);
        descriptionView.setTextColor(context.getResources().getColor(android.R.color.darker_gray));

        buttonParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ctaButton.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_dark));
        ctaButton.setTextColor(context.getResources().getColor(android.R.color.white));
        ctaButton.setTextSize(18);
        ctaButton.setGravity(Gravity.CENTER);
        // Taps on the button go on to the banner's click listener.
        ctaButton.setClickable(false);


        bannerLayout.addView(titleView, titleParams);
        bannerLayout.addView(descriptionView, descriptionParams);
        bannerLayout.addView(ctaButton, buttonParams);
        // The four views show the ad at bannerIndex, which is then marked as shown.
        iconView.setImageUrl(ads.get(bannerIndex).getIcon_link(), imageLoader);
        titleView.setText(ads.get(bannerIndex).getTitle());
        descriptionView.setText(ads.get(bannerIndex).getDescription());
        ctaButton.setText(ads.get(bannerIndex).getAdCallToAction());

        ads.get(bannerIndex).setShown(true);
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reload may have left fewer ads, or none yet.
                if (bannerIndex >= ads.size()) {
                    return;
                }
                int url_type = ads.get(bannerIndex).getUrl_type();
                Intent intent = new Intent(context, AdStatsTransition.class);
                // url_type 3 opens the landing page URL with browser set to false. Every other
                // type uses the CPE URL and the ad's store-URL flag.
                if (url_type == 3) {
                    intent.putExtra("url", ads.get(bannerIndex).getLanding_page_url());
                    intent.putExtra("browser", false);
                } else {
                    intent.putExtra("url", ads.get(bannerIndex).getAdCPEUrl());
                    intent.putExtra("browser", ads.get(bannerIndex).isStoreUrl());
                }
                intent.putExtra("package", ads.get(bannerIndex).getPackageName());
                intent.putExtra("adPlace", AdStatsTransition.AD_TYPE_BANNER);
                intent.putExtra("site", siteId);
                intent.putExtra("camp", ads.get(bannerIndex).getId());
                intent.putExtra("appid", appId);
                intent.putExtra("type", ads.get(bannerIndex).getType());

                // The listener is removed before launching, and the refresh task never sets it
                // again, so a banner handles at most one click.
                view.setOnClickListener(null);
                // A bare AdStatsTransition with no extras is started in a new task, without
                // animation, before the one that carries the ad's extras.
                Intent otherActivity = new Intent(context, AdStatsTransition.class);
                otherActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(otherActivity);

                // This launch has no NEW_TASK flag; Android requires that flag when starting from
                // a non-Activity context.
                context.startActivity(intent);
            }
        });

        // The timer and task last until destroy; they are reused here only if they already exist.
        if (refreshTimer == null){
            refreshTimer = new Timer();
        }
        if (refreshTask == null){
            refreshTask = new TimerTask(){
                @Override
                public void run() {
                    // The Timer thread posts to handler so that the view updates run on the
                    // handler's Looper thread.
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            if (ads.isEmpty()) {
                                return;
                            }
                            // Advances bannerIndex past recently shown packages before rebinding
                            // the views.
                            recordRecentShuffleApp();
                            iconView.setImageUrl(ads.get(bannerIndex).getIcon_link(), imageLoader);
                            titleView.setText(ads.get(bannerIndex).getTitle());
                            descriptionView.setText(ads.get(bannerIndex).getDescription());
                            ctaButton.setText(ads.get(bannerIndex).getAdCallToAction());
                            ads.get(bannerIndex).setShown(true);
                        }
                    });
                }
            };
        }
        // The first refresh comes after 30 s, then one every 20 s.
        refreshTimer.schedule(refreshTask,30000,20000);
        return bannerLayout;
    }

    /**
     * show interstitial ad view
     */
    public void showInterstitialAd() {
        // Does nothing before ads have loaded, or when none came back.
        if (ads == null || ads.size() == 0) {
            return;
        }
        // Recent interstitial packages are stored as one '#'-separated string, for example "a#b#".
        String tmpRecentApps = SettingHelper.getPreferenceString(context, "recentInterstitialApps", "");
        String[] recentApps = tmpRecentApps.split("#");
        // Wraps to the first ad when the last index is reached or passed.
        if (interstitialIndex >= ads.size() - 1) {
            interstitialIndex = 0;
        }
        if (recentApps == null || recentApps.length == 0) {
            SettingHelper.setPreferenceString(context, "recentInterstitialApps", ads.get(interstitialIndex).getPackageName() + "#");
        } else {
            boolean isRecent;
            // Takes the first ad, scanning from index 0, whose package is not in the stored list,
            // and appends that package. Example with packages [a, b, c] and stored "a#b#": c at
            // index 2 is chosen and "a#b#c#" is saved.
            for (int i = 0; i < ads.size(); i++) {
                isRecent = false;
                for (int j = 0; j < recentApps.length; j++) {
                    if (recentApps[j].equals(ads.get(i).getPackageName())) {
                        isRecent = true;
                        break;
                    }
                }
                if (!isRecent) {
                    interstitialIndex = i;
                    SettingHelper.setPreferenceString(context, "recentInterstitialApps", tmpRecentApps + (ads.get(interstitialIndex).getPackageName() + "#"));
                    break;
                }
            }
            // Index 0 restarts the record with a single package. Continuing the example, the next
            // call wraps index 2 to 0, finds nothing new, keeps 0 and saves "a#", so a is shown.
            // If nothing is new and the index is above 0, the index keeps its value and the record
            // is unchanged.
            if (interstitialIndex == 0) {
                SettingHelper.setPreferenceString(context, "recentInterstitialApps", ads.get(interstitialIndex).getPackageName() + "#");
            }
        }
        // Default window layout params with full width and height, so the layout covers the
        // window.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams view_params = new WindowManager.LayoutParams();
        view_params.width = WindowManager.LayoutParams.MATCH_PARENT;
        view_params.height = WindowManager.LayoutParams.MATCH_PARENT;

        RelativeLayout interstitialLayout = new RelativeLayout(context);
        interstitialLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));

        NetworkImageView photoView = new NetworkImageView(context);
        NetworkImageView photoIcon = new NetworkImageView(context);
        TextView interstitialDescription = new TextView(context);
        TextView interstitialTitle = new TextView(context);
        Button interstitialButton = new Button(context);
        TextView interstitialAdLabelView = new TextView(context);
        ImageView quitView = new ImageView(context);

        final ProgressBar progressBar = new ProgressBar(context);

        // Orientation selects one of two layouts. Any other value adds none of these views,
        // leaving only the close icon and the progress bar.
        switch (DeviceUtils.getOrientation(context)) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Ids 1 to 4 chain the portrait views from top to bottom: photo, icon, title,
                // description, with the button below id 4.
                photoView.setId(1);
                // The photo spans the screen width at a 1200:627 width-to-height ratio; for
                // example, 1080 px wide gives 564 px tall after truncation.
                ViewGroup.LayoutParams photo_params = new ViewGroup.LayoutParams(DeviceUtils.getScreenWidth(context), (int) (DeviceUtils.getScreenWidth(context) * 627 / 1200f));
                interstitialLayout.addView(photoView, photo_params);

                float icon_size = 120 * (DeviceUtils.getScreenDensity(context) / 2);
                RelativeLayout.LayoutParams photo_icon_params = new RelativeLayout.LayoutParams((int) icon_size, (int) icon_size);
                photo_icon_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                photo_icon_params.addRule(RelativeLayout.BELOW, 1);
                photo_icon_params.topMargin = (int) (40 * (DeviceUtils.getScreenDensity(context) / 2));
                photoIcon.setId(2);
                interstitialLayout.addView(photoIcon, photo_icon_params);

                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                interstitialTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                interstitialTitle.setTextSize(25);
                interstitialTitle.setLines(1);

                interstitialTitle.setId(3);
                titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleParams.addRule(RelativeLayout.BELOW, 2);
                titleParams.topMargin = (int) (15 * (DeviceUtils.getScreenDensity(context) / 2));
                interstitialLayout.addView(interstitialTitle, titleParams);

                RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                interstitialDescription.setTextSize(20);
                interstitialDescription.setLines(4);
                interstitialDescription.setId(4);
                interstitialDescription.setGravity(Gravity.CENTER);
                descParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                descParams.addRule(RelativeLayout.BELOW, 3);
                descParams.topMargin = (int) (10 * (DeviceUtils.getScreenDensity(context) / 2));
                // These side margins are raw pixels, unlike the density-scaled margins around
                // them.
                descParams.leftMargin = 7;
                descParams.rightMargin = 7;
                interstitialLayout.addView(interstitialDescription, descParams);

                float ctaWidth = 310 * (DeviceUtils.getScreenDensity(context) / 2);
                RelativeLayout.LayoutParams ctaParams = new RelativeLayout.LayoutParams((int) ctaWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                interstitialButton.setTextSize(25);
                interstitialButton.setGravity(Gravity.CENTER);
                ctaParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ctaParams.addRule(RelativeLayout.BELOW, 4);
                ctaParams.topMargin = (int) (50 * (DeviceUtils.getScreenDensity(context) / 2));
                interstitialLayout.addView(interstitialButton, ctaParams);


                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                interstitialAdLabelView.setTextSize(15);
                interstitialAdLabelView.setText("AD");
                interstitialAdLabelView.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                interstitialAdLabelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                interstitialLayout.addView(interstitialAdLabelView, adParams);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                photoView.setId(1);
                // In landscape the photo takes two thirds of the screen width at the same ratio;
                // for example, 1920 px gives 1280 by 668.
                float layout_width = DeviceUtils.getScreenWidth(context) / 1.5f;
                RelativeLayout.LayoutParams layoutViewParams = new RelativeLayout.LayoutParams((int) layout_width, (int) (layout_width * 627 / 1200f));
                layoutViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                interstitialLayout.addView(photoView, layoutViewParams);

                RelativeLayout.LayoutParams photoTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                interstitialTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                interstitialTitle.setTextSize(20);
                interstitialTitle.setLines(1);

                // The landscape order differs: the title (id 3) sits under the photo. The icon and
                // the button both sit below the title, the icon inset from the left and the button
                // from the right.
                interstitialTitle.setId(3);
                photoTitleParams.addRule(RelativeLayout.BELOW, 1);
                photoTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                photoTitleParams.topMargin = (int) (20 * (DeviceUtils.getScreenDensity(context) / 2));
                interstitialLayout.addView(interstitialTitle, photoTitleParams);

                float iconSize = 120 * (DeviceUtils.getScreenDensity(context) / 2);
                RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams((int) iconSize, (int) iconSize);
                iconLayoutParams.addRule(RelativeLayout.BELOW, 3);
                iconLayoutParams.topMargin = (int) (15 * (DeviceUtils.getScreenDensity(context) / 2));
                iconLayoutParams.leftMargin = (int) (190 * (DeviceUtils.getScreenDensity(context) / 2));
                photoIcon.setId(2);
                interstitialLayout.addView(photoIcon, iconLayoutParams);

                float ctaLayoutWidth = 310 * (DeviceUtils.getScreenDensity(context) / 2);
                RelativeLayout.LayoutParams ctaLayoutParams = new RelativeLayout.LayoutParams((int) ctaLayoutWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                interstitialButton.setTextSize(25);
                interstitialButton.setGravity(Gravity.CENTER);
                ctaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ctaLayoutParams.addRule(RelativeLayout.BELOW, 3);
                ctaLayoutParams.topMargin = (int) (35 * (DeviceUtils.getScreenDensity(context) / 2));
                ctaLayoutParams.rightMargin = (int) (80 * (DeviceUtils.getScreenDensity(context) / 2));
                interstitialLayout.addView(interstitialButton, ctaLayoutParams);

                RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                interstitialAdLabelView.setTextSize(15);
                interstitialAdLabelView.setText("AD");
                interstitialAdLabelView.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                interstitialAdLabelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // The AD label sits at the top-left here, whereas portrait puts it at the
                // bottom-left.
                adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                interstitialLayout.addView(interstitialAdLabelView, adLayoutParams);
                break;

        }

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        quitView.setImageResource(android.R.drawable.ic_delete);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        interstitialLayout.addView(quitView, closeParams);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setVisibility(View.GONE);
        interstitialLayout.addView(progressBar, progressParams);

        // All content comes from the ad at the interstitialIndex chosen above.
        photoIcon.setImageUrl(ads.get(interstitialIndex).getIcon_link(), imageLoader);
        photoView.setImageUrl(ads.get(interstitialIndex).getPreview_link(), imageLoader);
        interstitialTitle.setText(ads.get(interstitialIndex).getTitle());
        interstitialDescription.setText(ads.get(interstitialIndex).getDescription());
        interstitialButton.setText(ads.get(interstitialIndex).getAdCallToAction());

        interstitialButton.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_dark));
        interstitialButton.setTextColor(context.getResources().getColor(android.R.color.white));

        // Shows the spinner, then launches using the same url_type rule as the banner. The
        // listener removes itself, so each shown interstitial launches at most once.
        interstitialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                int url_type = ads.get(interstitialIndex).getUrl_type();
                Intent intent = new Intent(context, AdStatsTransition.class);
                if (url_type == 3) {
                    intent.putExtra("url", ads.get(interstitialIndex).getLanding_page_url());
                    intent.putExtra("browser", false);
                } else {
                    intent.putExtra("url", ads.get(interstitialIndex).getAdCPEUrl());
                    intent.putExtra("browser", ads.get(interstitialIndex).isStoreUrl());
                }
                intent.putExtra("package", ads.get(interstitialIndex).getPackageName());
                intent.putExtra("adPlace", AdStatsTransition.AD_TYPE_INTERSTITIAL);
                intent.putExtra("site", siteId);
                intent.putExtra("camp", ads.get(interstitialIndex).getId());
                intent.putExtra("appid", appId);
                intent.putExtra("type", ads.get(interstitialIndex).getType());
                view.setOnClickListener(null);
                context.startActivity(intent);
            }
        });
        quitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the close icon is the only place in this class that removes the layout.
                windowManager.removeView(interstitialLayout);
            }
        });
        // The layout is added only when context is an Activity that is not finishing; a
        // non-Activity context makes the cast throw ClassCastException.
        if (context != null
                && !((Activity) context).isFinishing()) {
            windowManager.addView(interstitialLayout, view_params);
        }
    }

    /**
     * record recent shuffle app package name
     * to banner
     */
    final void recordRecentShuffleApp() {
        // Recent banner packages live under their own preference key, in the same '#'-separated
        // form as the interstitial list.
        String tmpRecentApps = SettingHelper.getPreferenceString(context, "recentShuffleApps", "");
        // With no record yet, the current bannerIndex is kept and recorded on its own.
        if (tmpRecentApps == null || TextUtils.isEmpty(tmpRecentApps)) {
            SettingHelper.setPreferenceString(context, "recentShuffleApps", ads.get(bannerIndex).getPackageName() + "#");
        } else {
            // Wraps to the first ad when the last index is reached or passed, then searches forward
            // from the current index.
            if (bannerIndex >= ads.size() - 1) {
                bannerIndex = 0;
            }
            boolean isRecent;
            // Scans from the current index forward for the first package not yet recorded; a
            // package counts as recorded if the stored string contains the package plus '#'.
            for (int index = bannerIndex; index < ads.size(); index++) {
                isRecent = false;
                if (tmpRecentApps.contains(ads.get(index).getPackageName() + "#")) {
                    // already recorded as recent
                    isRecent = true;
                }
                if (!isRecent) {
                    bannerIndex = index;
                    SettingHelper.setPreferenceString(context, "recentShuffleApps", tmpRecentApps + (ads.get(bannerIndex).getPackageName()) + "#");
                    break;
                }
            }
            // Example with packages [a, b, c], index 0 and stored "a#": b is chosen and "a#b#" is
            // saved; the next call picks c and saves "a#b#c#". On the call after that, the index
            // wraps to 0, nothing is new, and the record resets to "a#". With a single ad the
            // index wraps to 0 and the record resets on every call.
            if (bannerIndex == 0) {
                SettingHelper.setPreferenceString(context, "recentShuffleApps", ads.get(bannerIndex).getPackageName() + "#");
            }
        }
    }
}
