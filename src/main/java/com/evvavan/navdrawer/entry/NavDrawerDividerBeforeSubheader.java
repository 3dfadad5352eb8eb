/*
 * Divider variant used ahead of a subheader. It keeps the parent's non-clickable behavior and only
 * changes which layout is inflated for its view.
 */
package com.evvavan.navdrawer.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavan.navdrawer.R;
import com.evvavan.navdrawer.widget.NavDrawerLayout;

public class NavDrawerDividerBeforeSubheader extends NavDrawerDivider {

    @Override
    public View createView(Context context, ViewGroup parent, boolean selected, NavDrawerLayout.NavigationListener listener) {
        return LayoutInflater.from(context).inflate(R.layout.navdrawer_divider_before_subheader, parent, false);
    }
}
