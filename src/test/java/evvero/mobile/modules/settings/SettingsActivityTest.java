/*
 * Checks the settings screen as the side menu's Settings entry reaches it. openFromMenu runs
 * SettingsMenuItem against a bare caller activity, takes the intent it starts and builds
 * SettingsActivity from that intent, so each test begins from the menu's own path. One test lays
 * out the settings list at a fixed size and taps its privacy row. The other runs the same menu
 * item on the settings screen itself while its menu is open.
 */
package evvero.mobile.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvero.mobile.R;
import evvero.mobile.modules.profile.ProfilePrivacyActivity;
import evvero.mobile.sd.SDMapSideMenuLayout;

/** The settings screen as the side menu's Settings item opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The caller is a plain Activity with no side menu, so null goes in as the menu argument. The
     * asserts require the item to start SettingsActivity and finish the caller, so the returned
     * screen replaces the caller instead of stacking on it.
     */
    private static SettingsActivity openFromMenu() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new SettingsMenuItem().execute(caller, null);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(caller.isFinishing());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Reads the title label of the row'th attached child; only attached views are counted, so the
     * list must be measured and laid out first.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.text_view_title_label)).getText().toString();
    }

    @Test
    public void menuOpensSettingsWhosePrivacyRowOpensProfilePrivacy() {
        SettingsActivity settings = openFromMenu();
        RecyclerView list = settings.findViewById(R.id.recycler_view_settings);
        // Without an explicit measure and layout pass the RecyclerView attaches no children and
        // getChildCount stays 0; a 1000 by 2000 pixel box is large enough for all four rows to be
        // bound.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        assertEquals(4, list.getChildCount());
        assertEquals("Auto Lock", title(list, 1));
        assertEquals("Profile Privacy", title(list, 2));

        // The click goes to the row's layout_item_setting container rather than its title text, as
        // that is the view expected to start ProfilePrivacyActivity.
        list.getChildAt(2).findViewById(R.id.layout_item_setting).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProfilePrivacyActivity.class.getName(), privacy.getComponent().getClassName());
    }

    @Test
    public void settingsItemOnSettingsOnlyClosesTheMenu() {
        SettingsActivity settings = openFromMenu();
        SDMapSideMenuLayout menu = settings.findViewById(R.id.side_menu);
        // Tapping MenuButton opens the side menu first, so the later false from getIsMenuOpen
        // shows that the item closed it.
        settings.findViewById(R.id.MenuButton).performClick();
        assertTrue(menu.getIsMenuOpen());
        // Here the item runs on the very screen it would open, so it must only close the menu,
        // without starting another screen or finishing this one.
        new SettingsMenuItem().execute(settings, menu);
        assertFalse(menu.getIsMenuOpen());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }
}
