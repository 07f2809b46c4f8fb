/*
 * Drives the bus arrival screen under Robolectric with the Dhoby Ghaut bus stop as its "data"
 * extra, against the data server from ServerTest, whose clock each test fixes. open() builds and
 * tracks each screen and waits until four loaded rows show. The helpers read the rows back as
 * "number|next|subsequent" strings or find one row by its bus number. Saved state is checked
 * through the app's private files: "08057V2" holds the stop's row order and
 * "busArrivalNotificationData" holds the watched buses, both as Java-serialised lists. Every
 * screen opened is torn down after the test, before WorkManager's database is closed.
 */
package evvero.mobile.modules.locationdetail.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.balloon.Balloon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.modules.locationdetail.Places;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceOutputV2;

/** The bus arrival screen opened from a bus stop's place card, against the stand-in data server. */
public class BusArrivalActivityV2Test extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller open() builds so closeScreens can pause, stop and destroy each one; a
     * test that destroys a screen itself must remove it from here first.
     */
    private final List<ActivityController<BusArrivalActivityV2>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must run before any screen is built: it resets the preferences singleton to this test's
        // application and sets up favourites and WorkManager.
        Places.appState();
        ZoneId sgt = ZoneId.of("Asia/Singapore");
        // Fixes the server's clock in Singapore time so the arrival minutes the rows show are the
        // same on every run; arrivalTimesRefreshByThemselves moves it two minutes on and expects
        // bus 7's 7 min to become 5 min.
        server.setClock(Clock.fixed(ZonedDateTime.of(2026, 3, 4, 8, 3, 0, 0, sgt).toInstant(), sgt));
    }

    @After
    public void closeScreens() {
        // Each screen still in opened is destroyed, in the order it was opened, before
        // WorkManager's database is closed.
        for (ActivityController<BusArrivalActivityV2> c : opened) c.pause().stop().destroy();
        Places.closeWorkManager();
    }

    private BusArrivalActivityV2 open() {
        Intent intent = new Intent(app, BusArrivalActivityV2.class);
        // The cast selects the Parcelable overload of putExtra, because the place is also
        // Serializable and the call would otherwise be ambiguous.
        intent.putExtra("data", (Parcelable) Places.dhobyGhautBusStop());
        ActivityController<BusArrivalActivityV2> c = Robolectric.buildActivity(BusArrivalActivityV2.class, intent).setup();
        opened.add(c);
        // Blocks in await until there are exactly four rows (7, 14, NR6 and 77) and the first has
        // lost its "Loading" text, so callers see arrival data rather than placeholders.
        await(() -> rows(c.get()).size() == 4 && !rows(c.get()).get(0).contains("Loading"));
        return c.get();
    }

    /** Each bus row as "number|next bus|subsequent bus", in list order. */
    static List<String> rows(BusArrivalActivityV2 screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewContent);
        List<String> rows = new ArrayList<>();
        // Reads only the children the RecyclerView has laid out, not the adapter, so a row
        // scrolled out of view would be missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.text_view_bus_number);
            // Children without a bus number view are left out, so only bus rows appear.
            if (number != null) rows.add(number.getText() + "|" + text(list.getChildAt(i), R.id.text_view_next_bus)
                    + "|" + text(list.getChildAt(i), R.id.text_view_subsequent_bus));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Finds a bus's row among the laid-out children by exact number text; when no row matches, the
     * AssertionError names the bus.
     */
    private static View row(BusArrivalActivityV2 screen, String bus) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewContent);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.text_view_bus_number);
            if (number != null && number.getText().toString().equals(bus)) return list.getChildAt(i);
        }
        throw new AssertionError("no row for bus " + bus);
    }

    @SuppressWarnings("unchecked")
    private <T> T readFile(String name) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput(name))) {
            // The cast is unchecked, so a wrong T surfaces only where the caller uses the result.
            return (T) in.readObject();
        }
    }

    private List<String> notifiedBuses() throws Exception {
        List<String> buses = new ArrayList<>();
        // A missing file gives an empty list, so callers can compare against List.of() whether or
        // not anything was ever watched.
        if (!app.getFileStreamPath("busArrivalNotificationData").exists()) return buses;
        // Each entry becomes "bus@stop": bus 7 at stop 08057 gives "7@08057"; the stop id here has
        // no leading B, unlike the place's bus_stop_id "B08057".
        for (BusArrivalNotificationData d : this.<ArrayList<BusArrivalNotificationData>>readFile("busArrivalNotificationData"))
            buses.add(d.busNumber + "@" + d.busStopId);
        return buses;
    }

    @Test
    public void showsEachBusAtTheStopWithItsNextTwoArrivals() {
        BusArrivalActivityV2 screen = open();

        assertEquals("Dhoby Ghaut Stn", text(screen.findViewById(R.id.fragmentPlaceInfo), R.id.textview_title));
        // The four rows cover each case the screen renders: two arrivals in minutes, a service not
        // in operation with no subsequent bus, and a bus with no data shown as dashes.
        assertEquals(List.of("7|7 min|Subsequent Bus: 17 min", "14|2 min|Subsequent Bus: 14 min",
                "NR6|Not in operation|Subsequent Bus: Not Available", "77|-|Subsequent Bus: -"), rows(screen));
        // Bus 77 has no arrival data: its bell shows but does nothing.
        row(screen, "77").findViewById(R.id.imageview_notification).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void draggedOrderIsSavedAndComesBackOnReopen() throws Exception {
        BusArrivalActivityV2 screen = open();
        // By the time open() returns, the screen has saved its row order under "08057V2": the stop
        // id without its leading B, followed by V2.
        assertTrue(app.getFileStreamPath("08057V2").exists());
        RecyclerView list = screen.findViewById(R.id.recyclerViewContent);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        // The drag callback is private inside ItemTouchHelper, so it is taken by reflection from
        // the screen's itemTouchHelper; calling it directly replaces a real touch drag.
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(getField(screen, "itemTouchHelper"));

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // onMove moves adapter position 0 (bus 7) onto position 1 (bus 14) and must report the
        // move as accepted; clearView then ends the drag, as the touch helper does when the finger
        // lifts.
        assertTrue(drag.onMove(list, first, list.findViewHolderForAdapterPosition(1)));
        drag.clearView(list, first);
        await(() -> rows(screen).size() == 4 && rows(screen).get(0).startsWith("14|2 min"));

        // A second screen on the same stop reads the saved file, so it too lists 14 before 7.
        BusArrivalActivityV2 reopened = open();
        assertEquals("14|2 min|Subsequent Bus: 14 min", rows(reopened).get(0));
        assertEquals("7|7 min|Subsequent Bus: 17 min", rows(reopened).get(1));
    }

    @Test
    public void aServiceNewAtTheStopJoinsTheSavedOrder() throws Exception {
        // Builds a saved order holding 7, 14, NR6 and a "banner" entry but not 77, written in the
        // same file format the screen uses, before the screen opens.
        ArrayList<BusArrivalServiceOutputV2> saved = new ArrayList<>();
        for (String bus : List.of("7", "14", "NR6", "banner")) {
            BusArrivalServiceOutputV2 row = new BusArrivalServiceOutputV2();
            row.busNumber = bus;
            row.busStopId = "08057";
            saved.add(row);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("08057V2", Context.MODE_PRIVATE))) {
            out.writeObject(saved);
        }
        BusArrivalActivityV2 screen = open();

        // Bus 77, absent from the saved order, is placed after the saved buses, in fourth place.
        assertEquals("77|-|Subsequent Bus: -", rows(screen).get(3));
    }

    private static Object getField(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared by the object's own class, so a field
        // inherited from a superclass would not be found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void tappingABusOpensItsRoute() {
        BusArrivalActivityV2 screen = open();
        row(screen, "7").performClick();

        // getNextStartedActivity consumes the recorded intent; its extras carry the bus number and
        // the place's stop id with its leading B.
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(BusRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("7", route.getStringExtra("bus_number"));
        assertEquals("B08057", route.getStringExtra("bus_stop_id"));
    }

    @Test
    public void bellTurnsTheBusNotificationOnAndOff() throws Exception {
        BusArrivalActivityV2 screen = open();
        row(screen, "7").findViewById(R.id.imageview_notification).performClick();
        // The bell asks first and the positive button confirms; idling the main looper then lets
        // the work queued by the click finish before the file is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("7@08057"), notifiedBuses());
        assertEquals(BusArrivalNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Turning a notification on finishes the screen, so the test destroys it here and removes
        // it from opened, which keeps closeScreens from destroying it a second time.
        opened.remove(0).pause().stop().destroy();
        // No stop request was recorded after the screen went, so the service it started is still
        // running.
        assertNull(shadowOf(app).getNextStoppedService());

        BusArrivalActivityV2 reopened = open();
        ImageView bell = row(reopened, "7").findViewById(R.id.imageview_notification);
        // The reopened screen shows bus 7's bell as on, checked through the resource id its
        // drawable was created from.
        assertEquals(R.drawable.ic_notification_on, shadowOf(bell.getDrawable()).getCreatedFromResId());
        bell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping an active bell turns it off, reports this in a toast and removes the entry,
        // leaving the watch list empty.
        assertEquals("Bus 7 arrival notification off", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), notifiedBuses());
    }

    @Test
    public void aSixthNotificationIsRefused() throws Exception {
        // Fills the watch list with five buses at another stop, 09022, so the limit is already
        // reached before this stop's bus 7 is tried.
        ArrayList<BusArrivalNotificationData> five = new ArrayList<>();
        for (String bus : List.of("7", "14", "36", "77", "502")) {
            BusArrivalNotificationData d = new BusArrivalNotificationData();
            d.busNumber = bus;
            d.busStopId = "09022";
            d.busStopVenue = "Orchard Stn";
            five.add(d);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("busArrivalNotificationData", Context.MODE_PRIVATE))) {
            out.writeObject(five);
        }
        BusArrivalActivityV2 screen = open();
        row(screen, "7").findViewById(R.id.imageview_notification).performClick();

        assertEquals("You have reached maximum of 5 active notifications!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The sixth bus is refused with a message, and the file still holds five entries.
        assertEquals(5, notifiedBuses().size());
    }

    @Test
    public void tooltipPointsAtTheBell() throws Exception {
        BusArrivalActivityV2 screen = open();
        // The tooltip appears after a delay, so the looper is run one second ahead before both its
        // container and the Balloon itself are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_balloon_container).getVisibility());
        assertTrue(((Balloon) getField(screen, "balloon")).isShowing());
    }

    @Test
    public void watchingTheVideoEarnsARewardPoint() {
        // Set before open() so the screen reads the shortcut preference when it starts and shows
        // its reward button.
        SDPreferences.getInstance().setWatchVideoShortcut(true);
        BusArrivalActivityV2 screen = open();
        ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the first-time reminder
        View watch = screen.findViewById(R.id.buttonRewardAd);
        assertTrue(watch.isShown());

        watch.performClick();
        // The reward only arrives after looper time passes; six seconds is enough, after which the
        // dialog counts 1 point, one short of a single ad-free popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(1, SDPreferences.getInstance().getRewardCollection(app));
        assertEquals("You've collected 1 Reward Point, add one more to have one time popup ads removal.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backWithoutPointsOffersTheVideoThenLeaves() {
        BusArrivalActivityV2 screen = open();
        // With no reward points collected, back asks first instead of leaving; the negative button
        // then lets the screen finish.
        screen.findViewById(R.id.BackButtonWhite).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Earn Points, Skip Ads!", shadowOf(ask).getTitle().toString());
        assertFalse(screen.isFinishing());

        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void arrivalTimesRefreshByThemselves() throws Exception {
        BusArrivalActivityV2 screen = open();
        ZoneId sgt = ZoneId.of("Asia/Singapore");
        // Two minutes later on the server clock, bus 7 should read 5 and 15 min instead of 7 and
        // 17.
        server.setClock(Clock.fixed(ZonedDateTime.of(2026, 3, 4, 8, 5, 0, 0, sgt).toInstant(), sgt));

        // The timer refreshes about every 11 s of real time.
        long end = System.currentTimeMillis() + 20000;
        // Polls in real time because the refresh timer runs on real time, not on the looper; each
        // pass idles the main looper so posted results are applied, and it stops after 20 s so the
        // assertion reports the last row shown.
        while (!rows(screen).get(0).equals("7|5 min|Subsequent Bus: 15 min") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("7|5 min|Subsequent Bus: 15 min", rows(screen).get(0));
    }
}
