/*
 * Shows a navigation drawer over a banner ad. onCreate registers this activity with
 * NavDrawerLayout as both listener and data provider, then asks AdsManager for banner ads.
 * onAdsLoaded adds the banner view to the banner container, while a failure leaves it empty.
 * onDestroy releases the manager.
 */
package com.elbelix.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dorlelor.adsdk.AdsLoadListener;
import com.dorlelor.adsdk.AdsManager;
import com.evvavan.navdrawer.NavDrawerDataProvider;
import com.evvavan.navdrawer.entry.NavDrawerDivider;
import com.evvavan.navdrawer.entry.NavDrawerEntry;
import com.evvavan.navdrawer.entry.NavDrawerSubheader;
import com.evvavan.navdrawer.widget.NavDrawerLayout;

import java.util.Arrays;
import java.util.List;

/**
 * The dashboard: a drawer whose entry applies the theme in Solo Launcher, over a banner ad.
 */
public class DashboardActivity extends Activity implements NavDrawerDataProvider, NavDrawerLayout.NavigationListener, AdsLoadListener {
    private static final int AD_APP_ID = 1001;
    private static final int AD_SITE_ID = 2001;

    private final NavDrawerEntry applyThemeEntry = new NavDrawerEntry(R.string.navdrawer_apply_theme, android.R.drawable.ic_menu_gallery);
    /**
     * applyThemeEntry is kept in its own field so that a click can be matched to it by identity.
     */
    private final List<NavDrawerEntry> entries = Arrays.asList(
            new NavDrawerSubheader(R.string.navdrawer_theme), applyThemeEntry, new NavDrawerDivider());
    private AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        NavDrawerLayout drawer = findViewById(R.id.navdrawer);
        drawer.setNavigationListener(this);
        drawer.setNavDrawerDataProvider(this);
        adsManager = new AdsManager(this, AD_APP_ID, AD_SITE_ID);
        adsManager.loadAds(this, AdsManager.BANNER_AD);
    }

    @Override
    public List<NavDrawerEntry> getNavDrawerItems() {
        return entries;
    }

    @Override
    public NavDrawerEntry getSelectedNavDrawerItem() {
        // No entry starts selected; the drawer marks one only after a click on an entry that
        // selects on click.
        return null;
    }

    @Override
    public void onNavigationItemSelected(NavDrawerEntry entry) {
        if (entry == applyThemeEntry) {
            // Only the apply-theme entry acts on a click; clicks on the other entries do nothing
            // here.
            ThemeUtils.applyTheme(this, getString(R.string.theme_name), getPackageName());
        }
    }

    @Override
    public void onAdsLoaded() {
        ((ViewGroup) findViewById(R.id.banner)).addView(adsManager.getBannerView());
    }

    @Override
    public void onAdsFail(String error) {
    }

    @Override
    protected void onDestroy() {
        // The manager is destroyed before super.onDestroy, so its refresh and any pending answer
        // end while the activity still exists.
        adsManager.destroy();
        super.onDestroy();
    }
}
