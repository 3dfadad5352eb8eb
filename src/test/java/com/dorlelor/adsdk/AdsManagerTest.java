/*
 * Robolectric tests of AdsManager against a local AdServer serving a fixed ad file. They cover
 * loads and failures, the banner's display, clicks and refresh, the interstitial in both
 * orientations, native view clicks, destroy, and the polling schedule. Each test uses a plain
 * activity and a manager for app 1001 and site 2001. Loads go through idleUntil because Volley
 * answers on its own threads and delivers through the main looper. Some tests read or set manager
 * fields directly (ads, bannerIndex, ctaButton, refreshTask) or through reflection.
 */
package com.dorlelor.adsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.dorlelor.adsdk.util.PollingUtils;
import com.dorlelor.adsdk.util.SettingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private AdServer server;
    private Activity activity;
    private AdsManager manager;
    /**
     * The listener sets this to "loaded", or to "failed: " plus the error, so null means no answer
     * yet.
     */
    private String result;

    private final AdsLoadListener listener = new AdsLoadListener() {
        @Override
        public void onAdsLoaded() {
            result = "loaded";
        }

        @Override
        public void onAdsFail(String error) {
            result = "failed: " + error;
        }
    };

    /**
     * Runs the main looper, as the app's own thread would, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // Fails the test after 15 s of wall time instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advancing the looper 100 ms at a time lets Volley's posted deliveries and delayed
            // main-thread tasks run; the short sleep gives the network threads time between
            // rounds.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AdServer.start(AdServer.PORT, AdServer.ADS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new AdsManager(activity, 1001, 2001);
    }

    @After
    public void tearDown() {
        // Runs even after a test has already destroyed the manager, so a second destroy has to be
        // harmless.
        manager.destroy();
        server.stop();
    }

    private void load(int type) {
        manager.loadAds(listener, type);
        idleUntil(() -> result != null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheServedAdsOfTheType() {
        load(AdsManager.BANNER_AD);
        assertEquals("loaded", result);
        // The test expects four ads from the served file for a banner request.
        assertEquals(4, manager.ads.size());
        String request = server.requests.get(server.requests.size() - 1);
        // aid is empty until the advertising id has been read, hence .* for its value.
        assertTrue(request, request.matches("/ads\\?appid=1001&siteid=2001&type=1&aid=.*"));
    }

    @Test
    public void anAnswerWithoutAdsFailsWithNoError() throws Exception {
        server.stop();
        Path none = Files.createTempFile("ads", ".json");
        // A valid but empty JSON array gives no ads, which is expected to fail with an empty
        // message.
        Files.write(none, "[\n]\n".getBytes());
        server = AdServer.start(AdServer.PORT, none);
        load(AdsManager.BANNER_AD);
        assertEquals("failed: ", result);
    }

    @Test
    public void aServerThatIsDownFailsWithTheError() {
        server.stop();
        load(AdsManager.BANNER_AD);
        // With nothing on the port, Volley's NoConnectionError is passed through as the failure
        // text.
        assertTrue(result, result.startsWith("failed: com.android.volley.NoConnectionError"));
    }

    @Test
    public void bannerShowsAnAdOpensItOnClickAndRefreshesToTheNextOne() throws Exception {
        load(AdsManager.BANNER_AD);
        View banner = manager.getBannerView();
        // View id 2 holds the title, and the first ad shown is Sunny Weather.
        assertEquals("Sunny Weather", text(banner, 2));
        assertEquals("AD", ((TextView) ((RelativeLayout) banner).getChildAt(1)).getText().toString());

        banner.performClick();
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdStatsTransition.class.getName(), click.getComponent().getClassName());
        assertEquals("market://details?id=com.example.weather", click.getStringExtra("url"));
        assertTrue(click.getBooleanExtra("browser", false));
        assertEquals("com.example.weather", click.getStringExtra("package"));
        assertEquals(101, click.getIntExtra("camp", 0));
        assertEquals(AdStatsTransition.AD_TYPE_BANNER, click.getIntExtra("adPlace", 0));
        // The click also produces a start with no extras, read back after the one that carries
        // them.
        assertNull("the bare start comes first", shadowOf(activity).getNextStartedActivity().getExtras());

        // The refresh task is fetched by reflection and run by hand instead of by its timer; each
        // run moves the banner to the next ad.
        TimerTask refresh = refreshTask(manager);
        refresh.run();
        shadowOf(getMainLooper()).idle();
        assertEquals("Quick Notes", text(banner, 2));
        refresh.run();
        shadowOf(getMainLooper()).idle();
        assertEquals("Chess Club", text(banner, 2));

        manager.destroy();
        // cancel returns false for a task that is already cancelled, which shows that destroy
        // cancelled it.
        assertFalse("destroy cancels the refresh", refresh.cancel());
    }

    private static TimerTask refreshTask(AdsManager manager) throws Exception {
        Field field = AdsManager.class.getDeclaredField("refreshTask");
        field.setAccessible(true);
        return (TimerTask) field.get(manager);
    }

    @Test
    public void tappingTheCallToActionOpensTheBannerAd() {
        load(AdsManager.BANNER_AD);
        View banner = manager.getBannerView();
        // The banner is attached and laid out first, so the button has real bounds for the touch
        // to aim at.
        activity.setContentView(banner);
        shadowOf(getMainLooper()).idle();
        View button = manager.ctaButton;
        float x = button.getLeft() + button.getWidth() / 2f;
        float y = button.getTop() + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the button's center make a tap that passes through the banner's
        // touch handling to the button.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(101, click.getIntExtra("camp", 0));
    }

    @Test
    public void bannerKeepsWorkingWhenAReloadBringsFewerAds() throws Exception {
        load(AdsManager.BANNER_AD);
        View banner = manager.getBannerView();
        TimerTask refresh = refreshTask(manager);
        // As a banner that has moved on to its third ad.
        manager.bannerIndex = 2;

        // After a failed reload the test expects a refresh and a click to leave the banner on
        // Sunny Weather and to start nothing.
        server.stop();
        result = null;
        load(AdsManager.BANNER_AD);
        refresh.run();
        banner.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Sunny Weather", text(banner, 2));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Path one = Files.createTempFile("ads", ".json");
        // A shorter answer made from the file's first three lines; the refresh is expected to show
        // Quick Notes despite the old index 2.
        Files.write(one, Files.readAllLines(AdServer.ADS).subList(0, 3));
        server = AdServer.start(AdServer.PORT, one);
        result = null;
        load(AdsManager.BANNER_AD);
        refresh.run();
        shadowOf(getMainLooper()).idle();
        assertEquals("Quick Notes", text(banner, 2));
    }

    @Test
    public void anAnswerAfterDestroyIsDropped() {
        manager.loadAds(listener, AdsManager.BANNER_AD);
        idleUntil(() -> !server.requests.isEmpty());
        long end = System.currentTimeMillis() + 15000;
        // Spins until the main looper has a queued task, meaning Volley has posted the answer, so
        // that destroy falls between posting and delivery.
        while (shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        manager.destroy();
        shadowOf(getMainLooper()).idle();
        assertNull(result);
    }

    @Test
    public void destroyStopsTheRequestThreadsOfEveryLoad() throws Exception {
        manager.destroy();
        // Threads alive before these loads are excluded, so only the NetworkDispatcher threads
        // started by the two loads are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        manager = new AdsManager(activity, 1001, 2001);
        load(AdsManager.BANNER_AD);
        result = null;
        load(AdsManager.BANNER_AD);
        manager.destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher && !before.contains(thread)) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    private List<View> windowViews() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private View showInterstitial() {
        load(AdsManager.INTETSTITIAL_AD);
        manager.showInterstitialAd();
        // The interstitial is added through the window manager, so the newest window view is the
        // interstitial.
        return windowViews().get(windowViews().size() - 1);
    }

    @Test
    public void interstitialInPortraitOpensTheClickedAdAndCloses() {
        // As a banner that has moved on to its fourth ad leaves it.
        manager.bannerIndex = 3;
        View interstitial = showInterstitial();
        assertEquals("Photo Frame", text(interstitial, 3));
        // In portrait the title, view 3, is placed below view 2.
        assertEquals(2, ((RelativeLayout.LayoutParams) interstitial.findViewById(3).getLayoutParams()).getRule(RelativeLayout.BELOW));

        ((RelativeLayout) interstitial).getChildAt(4).performClick();
        Intent click = shadowOf(activity).getNextStartedActivity();
        // The click carries the interstitial ad's campaign 201, its ad type 2 and the interstitial
        // placement.
        assertEquals(201, click.getIntExtra("camp", 0));
        assertEquals(2, click.getIntExtra("type", 0));
        assertEquals(AdStatsTransition.AD_TYPE_INTERSTITIAL, click.getIntExtra("adPlace", 0));

        ((RelativeLayout) interstitial).getChildAt(6).performClick();
        // Clicking child 6 is expected to remove the interstitial from the window.
        assertFalse(windowViews().contains(interstitial));
    }

    @Test
    @Config(qualifiers = "land")
    public void interstitialInLandscapePutsTheTitleUnderThePhoto() {
        View interstitial = showInterstitial();
        // In landscape the title goes below view 1 and view 2 goes below the title, the reverse of
        // portrait's order.
        assertEquals(1, ((RelativeLayout.LayoutParams) interstitial.findViewById(3).getLayoutParams()).getRule(RelativeLayout.BELOW));
        assertEquals(3, ((RelativeLayout.LayoutParams) interstitial.findViewById(2).getLayoutParams()).getRule(RelativeLayout.BELOW));
    }

    @Test
    public void nativeViewReportsOnlyItsFirstClick() {
        View view = new View(activity);
        int[] clicks = {0};
        // The listener is expected to fire once, however many clicks follow.
        manager.registerNativeView(view, () -> clicks[0]++);
        view.performClick();
        view.performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void pollingServiceIsScheduledUntilItHasRunAndReportsTheStoredIds() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The manager made in setUp is expected to have scheduled OptimizeService, identified by
        // the alarm's saved intent.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(OptimizeService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // startCommand runs onStartCommand directly, and the test then waits for the service to
        // stop itself.
        ServiceController<OptimizeService> service = Robolectric.buildService(OptimizeService.class).create().startCommand(0, 1);
        idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        // The report carries 1001 and 2001, which the service reads from PS_AID and PS_SID, so the
        // manager is expected to have stored them there.
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("/ads?appid=1001&siteid=2001&type=0"));
        long lastTime = Long.parseLong(SettingHelper.getPreferenceString(activity, PollingUtils.getServiceLastTime(), "0"));
        // The last-run stamp must be recent, within a minute of now.
        assertTrue(System.currentTimeMillis() - lastTime < 60000);

        new AdsManager(activity, 1001, 2001);
        // A manager made after the service has run is expected to schedule no further alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
