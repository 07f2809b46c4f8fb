/*
 * Checks two side menu rows on the screens that host the menu: the about row, which opens a
 * business page, and the popup ads removal row, which opens the reward ads screen. tap opens the
 * menu with MenuButton, finds the row by title in the menu's adapter, clicks it and returns the
 * side menu layout. Each row acts on one of the two screens and on the other only closes the menu.
 */
package evvero.mobile.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvero.mobile.R;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.map.RewardAdActivity;
import evvero.mobile.modules.settings.SettingsActivity;
import evvero.mobile.modules.settings.sendfeedback.SendFeedbackActivity;

/** The side menu's About and Popup Ads Removal rows, tapped in the menu of the screens that host it. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuItemsTest {

    /** Opens the screen's side menu with its button and taps the row with the title. */
    private static SDMapSideMenuLayout tap(Activity screen, String title) {
        // The menu is opened first so that the row click acts on an open menu, and the tests can
        // then check that it closed.
        screen.findViewById(R.id.MenuButton).performClick();
        ListView rows = screen.findViewById(R.id.MenuListView);
        ListAdapter adapter = rows.getAdapter();
        // Each adapter item is cast to SDSideMenuBasicItem, so the menu may hold only that type;
        // every row whose title matches is clicked, and a title with no row clicks nothing.
        for (int i = 0; i < adapter.getCount(); i++)
            if (((SDSideMenuBasicItem) adapter.getItem(i)).title.equals(title))
                rows.performItemClick(adapter.getView(i, null, rows), i, i);
        return screen.findViewById(R.id.side_menu);
    }

    private static SettingsActivity settings() {
        // Built without an intent; the rows under test read no extras from it.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static SendFeedbackActivity feedback() {
        return Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
    }

    @Test
    public void aboutOpensTheCompanysBusinessPage() {
        SendFeedbackActivity screen = feedback();
        SDMapSideMenuLayout menu = tap(screen, "About Cityatlas");
        Intent about = shadowOf(screen).getNextStartedActivity();
        assertEquals(BusinessDetailActivityV3.class.getName(), about.getComponent().getClassName());
        // The company travels as a parcelable "data" extra, checked by its companyID and venue.
        LocationBusinessServiceOutput company = about.getParcelableExtra("data");
        assertEquals(109845, company.companyID);
        assertEquals("Cityatlas Pte Ltd", company.venue);
        // The menu closes as well as the page opening.
        assertFalse(menu.getIsMenuOpen());
    }

    @Test
    public void aboutOnSettingsOnlyClosesTheMenu() {
        SettingsActivity screen = settings();
        SDMapSideMenuLayout menu = tap(screen, "About Cityatlas");
        // On settings the about row starts nothing, yet the menu still closes.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(menu.getIsMenuOpen());
    }

    @Test
    public void popupAdsRemovalOpensTheRewardAdsScreen() {
        SettingsActivity screen = settings();
        tap(screen, "Popup Ads Removal");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RewardAdActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void popupAdsRemovalOnFeedbackOnlyClosesTheMenu() {
        SendFeedbackActivity screen = feedback();
        SDMapSideMenuLayout menu = tap(screen, "Popup Ads Removal");
        // On the feedback screen the ads row starts nothing and only closes the menu.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(menu.getIsMenuOpen());
    }
}
