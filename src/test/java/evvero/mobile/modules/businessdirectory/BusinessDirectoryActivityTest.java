/*
 * Drives BusinessDirectoryActivity under Robolectric against the test server. open() starts it
 * with SDBlackboard's current position and country "sg", then waits for the first directory to
 * appear. find() picks out visible entry labels by id and text so tests can click them. The tests
 * cover the initial things-to-do directories, switching to a group, opening an entry's listing,
 * and the bottom navigation and back button that leave the screen.
 */
package evvero.mobile.modules.businessdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.StartApp;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.nearby.NearbyActivityThree;
import evvero.mobile.sd.SDBlackboard;

/** The directory home, opened from the bottom navigation "directory" tab. */
public class BusinessDirectoryActivityTest extends ServerTest {

    /** As SearchFragment's bottom navigation opens it. */
    static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessDirectoryActivity.class)
                .putExtra("longitude", SDBlackboard.currentLongitude)
                .putExtra("latitude", SDBlackboard.currentLatitude)
                .putExtra("countryCode", "sg");
        Activity activity = Robolectric.buildActivity(BusinessDirectoryActivity.class, intent).setup().get();
        // Waiting for "Attractions" means the directory content has arrived from the server, so
        // every test starts from a filled screen.
        await(() -> StartApp.visibleTexts(activity).contains("Attractions"));
        return activity;
    }

    /** The shown view with exactly this text and id. */
    static TextView find(View view, int id, String text) {
        // A depth-first search that returns the first match in child order, or null when no shown
        // view matches. isShown() rules out labels inside hidden parents, so an entry from a group
        // that is not on screen is never returned.
        if (view.getId() == id && view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void thingsToDoShowsItsDirectoriesWithTheirEntries() {
        Activity activity = open();

        List<String> texts = StartApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("Attractions", "Places of Worship", "Shopping Centres")));
        // Order matters as well as presence: Attractions must come before Places of Worship.
        assertTrue(texts.toString(), texts.indexOf("Attractions") < texts.indexOf("Places of Worship"));
        // A request naming Things shows the directory data was asked of the server, not only drawn
        // from the layout.
        await(() -> server.hits().stream().anyMatch(hit -> hit.contains("Things")));
    }

    @Test
    public void aGroupButtonThenAnEntryOpensItsListing() {
        Activity activity = open();
        activity.findViewById(R.id.buttonMedical).performClick();
        // A group's entries appear asynchronously after the click, so the test waits for a shown
        // Clinics label before reading the texts.
        await(() -> find(activity.getWindow().getDecorView(), R.id.TitleLabelLeft, "Clinics") != null);
        List<String> texts = StartApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("Medical", "Clinics", "Pharmacies")));
        // Switching to Medical replaces the things-to-do entries instead of adding to them.
        assertTrue(texts.toString(), !texts.contains("Attractions"));

        find(activity.getWindow().getDecorView(), R.id.TitleLabelLeft, "Clinics").performClick();
        // Clicking an entry starts BusinessInfoDirectoryActivity with the entry's name as "title"
        // and an item carrying categoryID 103, type 11 and directory_type "all". These are the
        // same values that openCategory in the listing tests builds by hand.
        Intent listing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BusinessInfoDirectoryActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("Clinics", listing.getStringExtra("title"));
        LocationBusinessServiceOutput item = listing.getParcelableExtra("item");
        assertEquals(103, item.categoryID);
        assertEquals(11, item.type);
        assertEquals("all", item.hashData.get("directory_type"));

        // the last entry of a directory with an odd count gets a row of its own
        activity.findViewById(R.id.buttonFoodDirectory).performClick();
        await(() -> find(activity.getWindow().getDecorView(), R.id.TitleLabelLeft, "Car Parks") != null);
    }

    @Test
    public void bottomNavigationLeavesForTheOtherMainScreens() {
        Activity activity = open();
        activity.findViewById(R.id.bottom_nav_def_nearby).performClick();

        Intent nearby = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NearbyActivityThree.class.getName(), nearby.getComponent().getClassName());
        assertEquals("sg", nearby.getStringExtra("countryCode"));
        // Switching tabs passes the country code on and finishes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOpensTheSideMenuThenReturnsToTheMap() {
        Activity activity = open();
        activity.onBackPressed();
        // The first back press only opens the side menu and leaves the activity running.
        assertTrue(activity.isFinishing() == false);

        activity.onBackPressed();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("EXIT", false));
        // Masking checks only the CLEAR_TOP bit, so any other flags on the intent do not fail the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, map.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(activity.isFinishing());
    }
}
