package com.evvavan.navdrawer;

import com.evvavan.navdrawer.entry.NavDrawerEntry;

import java.util.List;

/**
 * Supplies the entries a navigation drawer shows and tells which one is currently marked as
 * selected.
 */
public interface NavDrawerDataProvider {

    /**
     * Returns the navigation drawer items.
     */
    List<NavDrawerEntry> getNavDrawerItems();

    /**
     * Returns a selected navigation drawer item
     */
    NavDrawerEntry getSelectedNavDrawerItem();
}
