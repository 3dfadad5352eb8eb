/*
 * Drawer entry with one fixed drawable as its icon; the second constructor also sets whether a
 * click selects it.
 */
package com.evvavan.navdrawer.entry;

import com.evvavan.navdrawer.R;

public class NavDrawerSupportEntry extends NavDrawerEntry {

    public NavDrawerSupportEntry(int stringRes) {
        super(stringRes, R.drawable.ic_help_black_24dp);
    }

    public NavDrawerSupportEntry(int stringRes, boolean selectOnClick) {
        this(stringRes);
        setSelectOnClick(selectOnClick);
    }
}
