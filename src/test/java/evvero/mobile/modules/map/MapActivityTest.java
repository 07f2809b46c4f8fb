/*
 * Builds the map screen from a plain intent marked as coming from the splash screen, sometimes
 * with a place record. It reads the texts the screen shows through StartApp.visibleTexts. until
 * runs the looper in fixed frames until a given text shows, and tapMenu opens the side menu and
 * taps a row by its title. The tests check a place's card and the map's centre, the side menu
 * moving between pages and back to the map, and the zoom buttons. Favourites are cleared before
 * each test.
 */
package evvero.mobile.modules.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.StartApp;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.gis.maps.MapView;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.sd.SDBlackboard;

/** The map screen as its senders open it: a place's card, the side menu's rows, the zoom buttons. */
public class MapActivityTest extends ServerTest {

    /** A fresh process: no favourites loaded yet. */
    @Before
    public void coldStart() {
        // favoriteHash is static, so favourites loaded by an earlier test in the same JVM would
        // otherwise carry over.
        SDBlackboard.favoriteHash.clear();
    }

    private static MapActivity map(Intent intent) {
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    private static Intent plainMap() {
        // Each test builds on this intent; the placeShowsItsCardAndCentresTheMap test adds a place
        // record to it.
        return new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("from_splash_screen", true);
    }

    /** Runs the looper in frames (the menu slides, the lists lay out) until text shows, for at most 10 s. */
    private static List<String> until(MapActivity screen, String text) throws InterruptedException {
        // At most 100 frames of 100 ms give 10 s of looper time. Each frame also sleeps 10 ms of
        // real time, about 1 s in all, so background threads can deliver their results.
        for (int i = 0; i < 100 && !StartApp.visibleTexts(screen).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return StartApp.visibleTexts(screen);
    }

    /** Opens the side menu with the search bar's menu button, taps the row with the title and lets the menu slide shut. */
    private static void tapMenu(MapActivity screen, String title) {
        screen.findViewById(R.id.menuButton).performClick();
        // Half a second of looper time lets the menu finish sliding open before its ListView is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView rows = screen.findViewById(R.id.MenuListView);
        ListAdapter adapter = rows.getAdapter();
        // Every row whose title matches is clicked. If no title matches, nothing happens, and the
        // following until times out on its text.
        for (int i = 0; i < adapter.getCount(); i++)
            if (((SDSideMenuBasicItem) adapter.getItem(i)).title.equals(title))
                rows.performItemClick(adapter.getView(i, null, rows), i, i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void placeShowsItsCardAndCentresTheMap() throws Exception {
        HashMap<String, String> place = new HashMap<>();
        place.put("t", "1");
        place.put("v", "ION Orchard");
        place.put("x", "103.832");
        place.put("y", "1.304");
        // The record is built from a map of short keys. The asserts below read x as longitude and
        // y as latitude.
        MapActivity screen = map(plainMap().putExtra("data", (Parcelable) new LocationBusinessServiceOutput(place)));
        List<String> texts = until(screen, "Directions");
        assertTrue(texts.toString(), texts.contains("ION Orchard") && texts.contains("Directions"));
        MapView mapView = screen.findViewById(R.id.MapView);
        // The map must be centred exactly on the place's point, within 1e-9 degrees.
        assertEquals(103.832, mapView.getCenter().longitude, 1e-9);
        assertEquals(1.304, mapView.getCenter().latitude, 1e-9);
    }

    @Test
    public void sideMenuRowsOpenHistoryBusTrafficAndBackToTheMap() throws Exception {
        MapActivity screen = map(plainMap());
        tapMenu(screen, "History");
        List<String> texts = until(screen, "My Saves");
        assertTrue(texts.toString(), texts.contains("History") && texts.contains("My Saves"));

        tapMenu(screen, "Bus Directory");
        assertTrue(until(screen, "Trunk").toString(), StartApp.visibleTexts(screen).contains("Trunk"));

        tapMenu(screen, "Traffic");
        texts = until(screen, "PIE");
        assertTrue(texts.toString(), texts.contains("Traffic Cameras") && texts.contains("PIE"));
        // The "[Search]" text must not be visible while the Traffic page is shown.
        assertFalse(texts.toString(), texts.contains("[Search]"));

        tapMenu(screen, "Map");
        texts = until(screen, "[Search]");
        assertTrue(texts.toString(), texts.contains("[Search]"));
        // Returning to Map hides the texts of the pages opened before it.
        assertFalse(texts.toString(), texts.contains("Traffic Cameras") || texts.contains("My Saves"));
    }

    @Test
    public void zoomButtonsChangeTheLevel() {
        MapActivity screen = map(plainMap());
        MapView mapView = screen.findViewById(R.id.MapView);
        int level = mapView.getCurrentLevelOrdinal();
        mapView.getZoomInButton().performClick();
        // One click on zoom in raises the level ordinal by exactly one.
        assertEquals(level + 1, mapView.getCurrentLevelOrdinal());
        mapView.setLevel(MapView.MAX_LEVEL);
        // At MAX_LEVEL the zoom-in button is disabled.
        assertFalse(mapView.getZoomInButton().isEnabled());
    }
}
