/*
 * Robolectric tests of DashboardActivity against a local HTTP ad server running in the same JVM,
 * started before the activity and stopped after it is destroyed. The first test checks the drawer
 * and ad banner the activity shows. The other two click the drawer's second entry: with a Solo
 * process listed, it broadcasts the theme and brings Solo forward; with none listed, it only
 * starts Solo.
 */
package com.elbelix.dashboard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlelor.adsdk.AdsManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private AdServer server;
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be up before setup() takes the activity through create, start and
        // resume, as the banner is filled from it; binding the fixed port throws IOException if
        // something already holds it.
        server = AdServer.start(AdServer.PORT, AdServer.ADS);
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The server is stopped with no delay, which frees the fixed port for the next test's
        // setUp.
        controller.destroy();
        server.stop();
    }

    /**
     * Reads the text of the view with the given id inside the index-th child; a missing view gives
     * NullPointerException and a non-TextView gives ClassCastException.
     */
    private static String text(ViewGroup parent, int index, int id) {
        return ((TextView) parent.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheDrawerAndABannerFromTheAdServer() {
        ViewGroup drawer = activity.findViewById(R.id.navdrawer);
        assertEquals(3, drawer.getChildCount());
        assertEquals("Theme", text(drawer, 0, R.id.navdrawer_title));
        assertEquals("Apply theme", text(drawer, 1, R.id.navdrawer_title));

        ViewGroup banner = activity.findViewById(R.id.banner);
        // The banner is filled after setUp returns, so its title is read only once it has a child.
        AdsManagerTest.idleUntil(() -> banner.getChildCount() > 0);
        assertEquals("Sunny Weather", text(banner, 0, 2));
    }

    private void clickApplyTheme() {
        ((ViewGroup) activity.findViewById(R.id.navdrawer)).getChildAt(1).performClick();
        // Runs main-looper tasks due within one second of the click, so the broadcasts and
        // activity starts it causes are recorded before the asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void applyThemeSendsTheThemeToARunningSolo() {
        ActivityManager.RunningAppProcessInfo solo = new ActivityManager.RunningAppProcessInfo(
                ThemeUtils.SOLO_LAUNCHER_PACKAGENAME, 1234, new String[]{ThemeUtils.SOLO_LAUNCHER_PACKAGENAME});
        // Listing a process named after the Solo package is what makes the activity treat Solo as
        // running.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(solo));
        clickApplyTheme();
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(ThemeUtils.ACTION_APPLY_SOLO_THEME, broadcasts.get(0).getAction());
        assertEquals("com.elbelix.dashboard", broadcasts.get(0).getStringExtra("home.solo.launcher.free.extra.PACKAGE"));
        assertEquals("Dashboard Theme", broadcasts.get(0).getStringExtra("home.solo.launcher.free.extra.NAME"));
        assertEquals("brought to the front again", ThemeUtils.SOLO_LAUNCHER_CLASSNAME,
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyThemeStartsSoloWhenItIsNotRunning() {
        clickApplyTheme();
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeUtils.SOLO_LAUNCHER_CLASSNAME, start.getComponent().getClassName());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
