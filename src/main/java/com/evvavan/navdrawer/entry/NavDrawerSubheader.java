/*
 * Drawer entry that cannot be clicked, passes 0 in place of a drawable, and supplies its own
 * layout.
 */
package com.evvavan.navdrawer.entry;

import com.evvavan.navdrawer.R;

public class NavDrawerSubheader extends NavDrawerEntry {

    public NavDrawerSubheader(int stringRes) {
        super(stringRes, 0, R.layout.navdrawer_subheader);
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
