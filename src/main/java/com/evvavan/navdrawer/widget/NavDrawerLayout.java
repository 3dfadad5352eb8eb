/*
 * A vertical LinearLayout that rebuilds all its rows from the provider on each change.
 * setNavDrawerDataProvider takes the provider's selected entry and draws the rows. Every row's
 * click goes first to clickHandler, which may move the selection and redraw. It then goes to the
 * outside listener, if one is set.
 */
package com.evvavan.navdrawer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evvavan.navdrawer.NavDrawerDataProvider;
import com.evvavan.navdrawer.entry.NavDrawerEntry;

/**
 * Drawer view that shows a provider's entries in order and keeps one of them selected.
 */
public class NavDrawerLayout extends LinearLayout {

    /**
     * Hears about clicks on the drawer's clickable entries.
     */
    public interface NavigationListener {
        void onNavigationItemSelected(NavDrawerEntry entry);
    }

    private NavDrawerDataProvider dataProvider;
    private NavigationListener navigationListener;
    private NavDrawerEntry selectedEntry;

    /**
     * The selection is updated and redrawn before the outside listener runs, so the listener sees
     * the drawer already showing the new choice.
     */
    private final NavigationListener clickHandler = new NavigationListener() {
        @Override
        public void onNavigationItemSelected(NavDrawerEntry entry) {
            if (entry.isSelectOnClick()) {
                selectedEntry = entry;
                showEntries();
            }
            if (navigationListener != null) {
                navigationListener.onNavigationItemSelected(entry);
            }
        }
    };

    public NavDrawerLayout(Context context) {
        this(context, null);
    }

    public NavDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }

    public void setNavDrawerDataProvider(NavDrawerDataProvider provider) {
        dataProvider = provider;
        selectedEntry = provider.getSelectedNavDrawerItem();
        showEntries();
    }

    private void showEntries() {
        removeAllViews();
        for (NavDrawerEntry entry : dataProvider.getNavDrawerItems()) {
            // Selection is matched by identity, so the provider must return the same entry objects
            // each time.
            addView(entry.createView(getContext(), this, entry == selectedEntry, clickHandler));
        }
    }
}
