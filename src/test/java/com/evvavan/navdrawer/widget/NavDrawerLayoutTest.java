/*
 * Robolectric tests of NavDrawerLayout built on its own, outside any activity, and fed a fixed
 * list of six entries. In order they are a subheader, a plain entry, a divider, a settings entry,
 * a divider before a subheader and a support entry, with the settings entry reported as selected.
 * One test checks the child view made for each entry: its label, icon resource, divider top margin
 * and selection mark. The other clicks children and checks what reaches the listener and where the
 * selection ends up.
 */
package com.evvavan.navdrawer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvavan.navdrawer.NavDrawerDataProvider;
import com.evvavan.navdrawer.R;
import com.evvavan.navdrawer.entry.NavDrawerDivider;
import com.evvavan.navdrawer.entry.NavDrawerDividerBeforeSubheader;
import com.evvavan.navdrawer.entry.NavDrawerEntry;
import com.evvavan.navdrawer.entry.NavDrawerSettingsEntry;
import com.evvavan.navdrawer.entry.NavDrawerSubheader;
import com.evvavan.navdrawer.entry.NavDrawerSupportEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavDrawerLayoutTest {
    private final NavDrawerEntry plain = new NavDrawerEntry(R.string.navdrawer_apply_theme, android.R.drawable.ic_menu_gallery);
    private final NavDrawerEntry settings = new NavDrawerSettingsEntry(R.string.app_name);
    private final NavDrawerEntry support = new NavDrawerSupportEntry(R.string.theme_name, false);
    private final List<NavDrawerEntry> entries = Arrays.asList(new NavDrawerSubheader(R.string.navdrawer_theme), plain,
            new NavDrawerDivider(), settings, new NavDrawerDividerBeforeSubheader(), support);
    /**
     * Collects, in order, each entry the drawer hands to its navigation listener.
     */
    private final List<NavDrawerEntry> clicked = new ArrayList<>();
    private NavDrawerLayout drawer;

    @Before
    public void setUp() {
        drawer = new NavDrawerLayout(RuntimeEnvironment.getApplication());
        drawer.setNavigationListener(clicked::add);
        // Setting the provider fills the drawer: the tests read six children straight after setUp,
        // one per entry, in list order.
        drawer.setNavDrawerDataProvider(new NavDrawerDataProvider() {
            @Override
            public List<NavDrawerEntry> getNavDrawerItems() {
                return entries;
            }

            @Override
            public NavDrawerEntry getSelectedNavDrawerItem() {
                return settings;
            }
        });
    }

    private String label(int index) {
        return ((TextView) drawer.getChildAt(index).findViewById(R.id.navdrawer_title)).getText().toString();
    }

    private int iconOf(int index) {
        // Gives the resource id the ImageView's drawable was loaded from, via Robolectric's
        // drawable shadow, so icons compare as ints.
        return shadowOf(((ImageView) drawer.getChildAt(index).findViewById(R.id.navdrawer_icon)).getDrawable()).getCreatedFromResId();
    }

    private int topMarginOf(int index) {
        // Assumes the children carry LinearLayout.LayoutParams; any other kind makes this cast
        // throw.
        return ((LinearLayout.LayoutParams) drawer.getChildAt(index).getLayoutParams()).topMargin;
    }

    @Test
    public void showsTheEntriesInOrderWithTheSelectedOneMarked() {
        assertEquals(6, drawer.getChildCount());
        assertEquals("Theme", label(0));
        // A subheader has a title but no icon view at all.
        assertNull(drawer.getChildAt(0).findViewById(R.id.navdrawer_icon));
        assertEquals("Apply theme", label(1));
        assertEquals(android.R.drawable.ic_menu_gallery, iconOf(1));
        assertNull(drawer.getChildAt(2).findViewById(R.id.navdrawer_title));
        // A plain divider has no top margin, while the divider before a subheader at index 4 gets
        // a positive one.
        assertEquals(0, topMarginOf(2));
        assertEquals("Dashboard", label(3));
        assertEquals(R.drawable.ic_settings_black_24dp, iconOf(3));
        assertNull(drawer.getChildAt(4).findViewById(R.id.navdrawer_title));
        assertTrue(topMarginOf(4) > 0);
        assertEquals("Dashboard Theme", label(5));
        assertEquals(R.drawable.ic_help_black_24dp, iconOf(5));
        for (int i = 0; i < 6; i++) {
            // Only index 3, the settings entry the provider names as selected, starts marked; the
            // message names the failing index.
            assertEquals("entry " + i, i == 3, drawer.getChildAt(i).isSelected());
        }
    }

    @Test
    public void clicksReachTheListenerAndMoveTheSelectionOnlyForEntriesThatSelect() {
        drawer.getChildAt(1).performClick();
        assertEquals(Arrays.asList(plain), clicked);
        // Clicking the plain entry reaches the listener and also moves the mark from index 3 to
        // index 1.
        assertTrue(drawer.getChildAt(1).isSelected());
        assertFalse(drawer.getChildAt(3).isSelected());

        drawer.getChildAt(5).performClick();
        // The support entry reaches the listener too, yet the mark stays on index 1, so selection
        // moves only for some kinds of entry.
        assertEquals(Arrays.asList(plain, support), clicked);
        assertTrue(drawer.getChildAt(1).isSelected());
        assertFalse(drawer.getChildAt(5).isSelected());

        // performClick returns false when a view has no click listener, so the subheader and
        // divider take no clicks and clicked stays at two.
        assertFalse(drawer.getChildAt(0).performClick());
        assertFalse(drawer.getChildAt(2).performClick());
        assertEquals(2, clicked.size());
    }
}
