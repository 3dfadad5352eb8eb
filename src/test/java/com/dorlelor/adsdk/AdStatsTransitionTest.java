/*
 * Robolectric tests of the click activity against a local AdServer that is started fresh for each
 * test. Each test builds the activity from an intent shaped like an ad click and waits for the
 * click report. It then checks which url is opened through ACTION_VIEW and that the activity
 * finishes. The follow-up paths are driven by calling the WebView client and the timer task by
 * hand.
 */
package com.dorlelor.adsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.dorlelor.adsdk.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdStatsTransitionTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start(AdServer.PORT, AdServer.ADS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for the server to log a request because the report is sent on Volley's threads; the
     * expected query keeps reportClick's key order, with the package last.
     */
    private AdStatsTransition click(String url, boolean browser) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdStatsTransition.class)
                .putExtra("url", url).putExtra("browser", browser).putExtra("package", "com.example.notes")
                .putExtra("adPlace", AdStatsTransition.AD_TYPE_BANNER).putExtra("site", 2001)
                .putExtra("camp", 102).putExtra("appid", 1001).putExtra("type", 1);
        AdStatsTransition activity = Robolectric.buildActivity(AdStatsTransition.class, intent).setup().get();
        AdsManagerTest.idleUntil(() -> !server.requests.isEmpty());
        assertEquals("/click?site=2001&camp=102&appid=1001&type=1&adPlace=1&package=com.example.notes", server.requests.get(0));
        return activity;
    }

    /**
     * Takes the next started activity, which must be the ACTION_VIEW intent from open, and returns
     * its url.
     */
    private static String opened(AdStatsTransition activity) {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void withoutAUrlItOnlyFinishes() {
        // With no extras the url is null, so onCreate finishes before reporting or starting
        // anything.
        AdStatsTransition activity = Robolectric.buildActivity(AdStatsTransition.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aStoreUrlOpensAtOnce() {
        // With browser set to true the WebView is skipped, so the store url opens without any
        // follow-up.
        AdStatsTransition activity = click("market://details?id=com.example.notes", true);
        assertEquals("market://details?id=com.example.notes", opened(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherUrlIsFollowedToTheStoreLinkItReaches() {
        AdStatsTransition activity = click("https://track.ads.example/click?ad=102", false);
        assertEquals("https://track.ads.example/click?ad=102", shadowOf(DeviceUtils.sWebView).getLastLoadedUrl());
        WebViewClient client = shadowOf(DeviceUtils.sWebView).getWebViewClient();
        // A non-store redirect returns false and the activity stays open, waiting for more.
        assertFalse(client.shouldOverrideUrlLoading(DeviceUtils.sWebView, "https://track.ads.example/next"));
        assertFalse(activity.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(DeviceUtils.sWebView, "https://play.google.com/store/apps/details?id=com.example.notes"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", opened(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherUrlOpensTheLastAddressReachedWhenTimeRunsOut() {
        AdStatsTransition activity = click("https://track.ads.example/click?ad=102", false);
        shadowOf(DeviceUtils.sWebView).getWebViewClient().shouldOverrideUrlLoading(DeviceUtils.sWebView, "https://notes.example/welcome");
        // Runs the timeout task at once instead of waiting ten seconds; it only posts open to the
        // main looper, hence the idle.
        DeviceUtils.sTask.run();
        shadowOf(getMainLooper()).idle();
        assertEquals("https://notes.example/welcome", opened(activity));
        assertTrue(activity.isFinishing());

        // The test expects AdsManager.destroy to clear the static follow-up fields that the
        // activity set.
        new AdsManager(activity, 1001, 2001).destroy();
        assertNull("destroy lets go of the click's follow-up", DeviceUtils.sWebView);
        assertNull(DeviceUtils.sTimer);
    }
}
