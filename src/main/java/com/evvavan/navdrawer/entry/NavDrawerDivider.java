/*
 * Drawer entry that cannot be clicked and renders by inflating the divider layout.
 */
package com.evvavan.navdrawer.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavan.navdrawer.R;
import com.evvavan.navdrawer.widget.NavDrawerLayout;

public class NavDrawerDivider extends NavDrawerEntry {
    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public View createView(Context context, ViewGroup parent, boolean selected, NavDrawerLayout.NavigationListener listener) {
        // Passing false returns the inflated view unattached; the caller adds it to the parent.
        return LayoutInflater.from(context).inflate(R.layout.navdrawer_divider, parent, false);
    }
}
