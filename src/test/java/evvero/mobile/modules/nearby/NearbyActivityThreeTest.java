/*
 * Exercises NearbyActivityThree against the local data server on a 3000 dp tall screen, so every
 * row is an attached child of the ListView. Before building, build writes the chosen category and
 * icon to ApplicationPreferences, which the activity reads on create. Intents carry the country
 * and position, plus a page limit or a place card where needed. rows reads the attached row views
 * in order. It is also used by the category picker test.
 */
package evvero.mobile.modules.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.storage.ApplicationPreferences;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.core.adapter.LocationBusinessAdapter;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.trafficcamera.TrafficCameraActivityV2;
import evvero.mobile.service.URLFactory;
import standin.server.DataServer;

/** The nearby list against the stand-in data server, on a screen tall enough to show every row. */
@Config(qualifiers = "w400dp-h3000dp")
public class NearbyActivityThreeTest extends ServerTest {
    /**
     * The expected rows near the first position, nearest first. The banner occupies the third
     * slot: ten entries, nine places plus one banner.
     */
    private static final List<String> AROUND_ION = List.of("ION Orchard", "Taxi Stand - ION Orchard", "banner",
            "Orchard MRT Station (NS22)", "Orchard Stn/Tang Plaza", "Orchard Central Car Park", "Dhoby Ghaut Stn",
            "Plaza Singapura", "Taxi Stand - Plaza Singapura", "Dhoby Ghaut MRT Station (NS24)");

    private final Application app = RuntimeEnvironment.getApplication();

    /** The extras the bottom navigation sends: the position and the country. */
    private Intent nearby(double longitude, double latitude) {
        // Every test uses country "sg". Only the position and any added extras differ.
        return new Intent(app, NearbyActivityThree.class).putExtra("countryCode", "sg")
                .putExtra("longitude", longitude).putExtra("latitude", latitude);
    }

    private ActivityController<NearbyActivityThree> open(String category, String icon, Intent intent) {
        return build(category, icon, intent).setup();
    }

    private ActivityController<NearbyActivityThree> build(String category, String icon, Intent intent) {
        // The preferences are written before the activity is built so that onCreate sees a
        // category. With none set, the screen opens the category picker instead.
        ApplicationPreferences prefs = new ApplicationPreferences(app);
        prefs.setValueForKey("nearby_selected_category", category);
        prefs.setValueForKey("nearby_selected_icon", icon);
        return Robolectric.buildActivity(NearbyActivityThree.class, intent);
    }

    /** The names the list shows, "banner" for the banner row. */
    public static List<String> rows(NearbyActivityThree activity) {
        // Only the attached children of the ListView are read, which is why the screen must be
        // tall enough to hold all of them.
        ListView list = activity.findViewById(R.id.ListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.TitleLabel);
            // A row with no title but with an ad view is recorded as "banner". Rows with neither
            // are skipped.
            if (title != null) rows.add(title.getText().toString());
            else if (list.getChildAt(i).findViewById(R.id.view_sdmob) != null) rows.add("banner");
        }
        return rows;
    }

    private static LocationBusinessAdapter<?> adapter(NearbyActivityThree activity) {
        return (LocationBusinessAdapter<?>) ((ListView) activity.findViewById(R.id.ListView)).getAdapter();
    }

    @Test
    public void pagingListsEveryPlaceOnceNearestFirst() {
        // A limit of 3 makes results arrive in pages. The activity is created, started and resumed
        // by hand, without being made visible.
        ActivityController<NearbyActivityThree> screen = build("All Places", "ic_nearby_places", nearby(103.832, 1.304).putExtra("limit", 3)).create().start().resume();
        // Resumed while page 1's results wait on the main thread: the aborted request adds none of them.
        while (requestRunning()) Thread.yield();
        NearbyActivityThree activity = screen.pause().resume().visible().get();
        await(() -> rows(activity).contains("Dhoby Ghaut MRT Station (NS24)"));
        // Ten items in total, the same count as AROUND_ION, which shows no page was added twice.
        assertEquals(10, adapter(activity).getTotalItem());
        assertEquals(AROUND_ION, rows(activity));
    }

    @Test
    public void returningShowsTheFirstPageFromTheFileCacheAndPagesOn() {
        // Opened fully and allowed to load every page before the server goes away.
        ActivityController<NearbyActivityThree> screen = open("All Places", "ic_nearby_places", nearby(103.832, 1.304).putExtra("limit", 3));
        NearbyActivityThree activity = screen.get();
        await(() -> rows(activity).contains("Dhoby Ghaut MRT Station (NS24)"));

        server.stop();
        screen.pause().resume();
        // With the server stopped, resuming shows only the first page from the file cache. That is
        // three places plus the banner at index 2, so AROUND_ION.subList(0, 4).
        await(() -> rows(activity).equals(AROUND_ION.subList(0, 4)));

        // Port 0 lets the system pick a free port. The URL factory is then pointed at the port
        // actually chosen.
        server = DataServer.start(0);
        URLFactory.setServer("http://127.0.0.1:" + server.port());
        // After resuming again with a working server, the list pages on to the full ten rows.
        screen.pause().resume();
        await(() -> rows(activity).contains("Dhoby Ghaut MRT Station (NS24)"));
        assertEquals(AROUND_ION, rows(activity));
    }

    @Test
    public void fromThePlaceCardTheMapButtonPinsThePlace() {
        HashMap<String, String> card = new HashMap<>(Map.of("t", "1", "pid", "5001", "aid", "6001", "v", "ION Orchard",
                "x", "103.832", "y", "1.304", "country", "sg"));
        LocationBusinessServiceOutput place = new LocationBusinessServiceOutput(card);
        // The place card and the mapInfo flag put the screen in card mode around this place.
        Intent intent = nearby(place.longitude, place.latitude).putExtra("mapInfoData", (Parcelable) place).putExtra("mapInfo", true);
        NearbyActivityThree activity = open("All Places", "ic_nearby_places", intent).get();
        await(() -> rows(activity).size() >= 3);
        assertEquals(AROUND_ION.subList(0, 3), rows(activity).subList(0, 3));
        // In card mode the default bottom navigation is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomNavigationDefaultNearby).getVisibility());

        activity.findViewById(R.id.rightButton).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("ION Orchard", map.getStringExtra("pinTitle"));
        // The coordinate is compared as a double within 1e-9.
        assertEquals(103.832, map.getDoubleExtra("pinLongitude", 0), 1e-9);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondPositionListsTheBusinessesNearestIt() {
        // A second position with the business category, checking both the rows and the category
        // label.
        NearbyActivityThree activity = open("All Businesses", "ic_nearby_business", nearby(103.8572, 1.2953)).get();
        await(() -> rows(activity).size() >= 4);
        assertEquals(List.of("Brew Lab Cafe", "Kopi Corner", "banner", "Laksa House"), rows(activity).subList(0, 4));
        assertEquals("All Businesses", ((TextView) activity.findViewById(R.id.button_category_text)).getText().toString());
    }

    @Test
    public void nothingNearbyShowsTheNoDataView() {
        // A position with no results must show the no-data layout and zero items.
        NearbyActivityThree activity = open("All Places", "ic_nearby_places", nearby(103.70, 1.35)).get();
        await(() -> activity.findViewById(R.id.NoDataLayout).getVisibility() == View.VISIBLE);
        assertEquals(0, adapter(activity).getTotalItem());
        assertEquals(List.of(), rows(activity));
    }

    @Test
    public void callButtonDialsThePlaceAndLogsTheCall() {
        NearbyActivityThree activity = open("All Places", "ic_nearby_places", nearby(103.832, 1.304)).get();
        await(() -> rows(activity).size() > 0);
        ListView list = activity.findViewById(R.id.ListView);
        // The call button of the first row starts the dial intent.
        list.getChildAt(0).findViewById(R.id.imageButtonCall).performClick();

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6238 8228", dial.getDataString());
        // The call is also logged as a "gant" record. The test waits for the listing record and
        // then checks the number field.
        await(() -> server.records("gant").stream().anyMatch(r -> "business_listing_nearby".equals(r.get("opg"))));
        assertTrue(server.records("gant").stream().anyMatch(r -> "6238 8228".equals(r.get("c_pid"))));
    }

    @Test
    public void tappingARowPinsThatPlaceOnTheMap() {
        NearbyActivityThree activity = open("All Places", "ic_nearby_places", nearby(103.832, 1.304)).get();
        await(() -> rows(activity).size() > 1);
        ListView list = activity.findViewById(R.id.ListView);
        // Clicks the second row, index 1, which is the second place in AROUND_ION.
        list.performItemClick(list.getChildAt(1), 1, 1);

        // The map intent may be started after the click returns, so the test waits for it before
        // popping it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Taxi Stand - ION Orchard", map.getStringExtra("pinTitle"));
        assertEquals(103.8318, map.getDoubleExtra("pinLongitude", 0), 1e-9);
    }

    @Test
    public void bottomNavigationOpensTrafficCameras() {
        NearbyActivityThree activity = open("All Places", "ic_nearby_places", nearby(103.832, 1.304)).get();
        activity.findViewById(R.id.bottom_nav_def_traffic).performClick();

        Intent traffic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrafficCameraActivityV2.class.getName(), traffic.getComponent().getClassName());
        assertEquals("sg", traffic.getStringExtra("countryCode"));
        assertTrue(traffic.getBooleanExtra("showMenuButton", false));
        // Switching screens through the bottom navigation finishes the nearby list.
        assertTrue(activity.isFinishing());
    }
}
