/*
 * A drawer row model that builds its own view. createView inflates the given layout or the plain
 * navdrawer_item one, fills in the title, shows or hides the icon and marks the view selected. For
 * a clickable entry it also hands clicks to the listener along with this entry. NavDrawerLayout
 * calls it for every entry on each redraw, so each draw gets fresh views.
 */
package com.evvavan.navdrawer.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavan.navdrawer.R;
import com.evvavan.navdrawer.widget.NavDrawerLayout;

/**
 * One drawer entry with a label and an optional icon; clickable, and selected on click unless told
 * otherwise.
 */
public class NavDrawerEntry {
    private final int stringRes;
    private final int iconRes;
    private final int layoutRes;
    /**
     * Read by NavDrawerLayout's click handler to decide whether the clicked entry becomes the
     * selected one.
     */
    private boolean selectOnClick = true;

    public NavDrawerEntry() {
        this(0, 0, 0);
    }

    public NavDrawerEntry(int stringRes, int iconRes) {
        this(stringRes, iconRes, 0);
    }

    /**
     * @param iconRes   0 for no icon
     * @param layoutRes 0 for the plain entry layout
     */
    public NavDrawerEntry(int stringRes, int iconRes, int layoutRes) {
        this.stringRes = stringRes;
        this.iconRes = iconRes;
        this.layoutRes = layoutRes;
    }

    /**
     * A subclass can return false to get a view with no click listener.
     */
    public boolean isClickable() {
        return true;
    }

    public boolean isSelectOnClick() {
        return selectOnClick;
    }

    public void setSelectOnClick(boolean selectOnClick) {
        this.selectOnClick = selectOnClick;
    }

    public View createView(Context context, ViewGroup parent, boolean selected, final NavDrawerLayout.NavigationListener listener) {
        View view = LayoutInflater.from(context).inflate(layoutRes != 0 ? layoutRes : R.layout.navdrawer_item, parent, false);
        ((TextView) view.findViewById(R.id.navdrawer_title)).setText(stringRes);
        ImageView icon = view.findViewById(R.id.navdrawer_icon);
        // A custom layout may leave out the icon view, so it is skipped when absent; iconRes 0
        // hides it instead of leaving an empty gap.
        if (icon != null) {
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        view.setSelected(selected);
        if (isClickable()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNavigationItemSelected(NavDrawerEntry.this);
                }
            });
        }
        return view;
    }
}
