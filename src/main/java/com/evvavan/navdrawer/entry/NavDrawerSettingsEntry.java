/*
 * Drawer entry with one fixed drawable as its icon; the second constructor also sets whether a
 * click selects it.
 */
package com.evvavan.navdrawer.entry;

import com.evvavan.navdrawer.R;

public class NavDrawerSettingsEntry extends NavDrawerEntry {

    public NavDrawerSettingsEntry(int stringRes) {
        super(stringRes, R.drawable.ic_settings_black_24dp);
    }

    public NavDrawerSettingsEntry(int stringRes, boolean selectOnClick) {
        this(stringRes);
        setSelectOnClick(selectOnClick);
    }
}
