/*
 * Tests the route details screen for each travel method, opened with the intent a planner tile
 * sends for ION Orchard to Suntec City at a fixed date and time. Shared helpers build that intent,
 * open the screen, wait until more than two step rows are laid out, and read text views from rows
 * or from the window. The tests cover bus arrival lookups, switching between alternative routes,
 * the taxi fare breakdown and a failed load. The tall screen qualifier matters because
 * RecyclerView only creates child views for the rows that fit on screen.
 */
package evvero.mobile.modules.direction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import evvero.mobile.R;
import evvero.mobile.ServerTest;

/** A route's details, as the planner's tiles open them (on a tall screen, to show every step). */
@Config(qualifiers = "w400dp-h1600dp")
public class DirectionListActivityV2Test extends ServerTest {

    /** The intent a planner tile sends for ION Orchard to Suntec City. */
    static Intent tile(int method) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectionListActivityV2.class);
        intent.putExtra("startData", (Parcelable) DirectionActivityTest.ion());
        intent.putExtra("endData", (Parcelable) DirectionActivityTest.suntec());
        intent.putExtra("method", method);
        intent.putExtra("countryCode", "sg");
        intent.putExtra("date", "7/1/2030");
        intent.putExtra("time", "10:03 AM");
        return intent;
    }

    static Activity open(int method) {
        Activity activity = Robolectric.buildActivity(DirectionListActivityV2.class, tile(method)).setup().get();
        RecyclerView steps = activity.findViewById(R.id.recycler_view_route);
        // The wait is for more than two rows because the tests read row index 2.
        await(() -> steps.getChildCount() > 2);
        return activity;
    }

    static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, which fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View step(Activity activity, int index) {
        // getChildAt counts laid-out children, not adapter positions. The two match here only
        // because the tall screen lays out every row starting from the top.
        return ((RecyclerView) activity.findViewById(R.id.recycler_view_route)).getChildAt(index);
    }

    @Test
    public void busStepsShowTheBusArrival() {
        // The server clock is fixed to the moment the intent asks about, so the arrival times the
        // server works out stay the same on every run.
        server.setClock(Clock.fixed(LocalDateTime.of(2030, 1, 7, 10, 3).toInstant(ZoneOffset.UTC), ZoneOffset.UTC));
        Activity activity = open(DirectionListActivityV2.METHOD_BUS);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_direction_list_bus_train_header).getVisibility());
        // Row 1 is the walk to the stop, and row 2 is the bus boarded there.
        assertEquals("Walk to Orchard Stn/Tang Plaza (B09022)", text(step(activity, 1), R.id.text_view_step_title));
        View bus = step(activity, 2);
        assertEquals("Take bus 36 at Orchard Stn/Tang Plaza (B09022)", text(bus, R.id.text_view_step_title));

        bus.findViewById(R.id.button_bus_arrival).performClick();
        // The arrival text arrives after a server response, and the row may be rebound, so row 2
        // is looked up again on each poll instead of reusing bus.
        await(() -> text(step(activity, 2), R.id.text_view_bus_arrival).startsWith("Bus 36"));
        assertEquals("Bus 36: next 7 min, then 15 min", text(step(activity, 2), R.id.text_view_bus_arrival));
    }

    @Test
    public void drivingOffersTheOtherRoute() {
        Activity activity = open(DirectionListActivityV2.METHOD_DRIVING);
        // The more-routes button appears only once alternatives have loaded, and the button counts
        // them here as 2.
        await(() -> activity.findViewById(R.id.button_more_routes).getVisibility() == View.VISIBLE);
        assertEquals("Via Temasek Boulevard", text(activity.getWindow().getDecorView(), R.id.text_view_route_title));
        assertEquals("Routes (2)", text(activity.getWindow().getDecorView(), R.id.button_more_routes));

        activity.findViewById(R.id.button_more_routes).performClick();
        RecyclerView routes = activity.findViewById(R.id.recycler_view_alternative_routes);
        await(() -> routes.getChildCount() == 2);
        // Picking the second alternative should replace the route title and close the alternatives
        // panel.
        routes.getChildAt(1).findViewById(R.id.main_layout).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_alternative_routes).getVisibility());
        assertEquals("Via Central Expressway", text(activity.getWindow().getDecorView(), R.id.text_view_route_title));
    }

    @Test
    public void taxiShowsItsFares() {
        Activity activity = open(DirectionListActivityV2.METHOD_TAXI);
        assertEquals("$5.90", text(activity.getWindow().getDecorView(), R.id.text_view_approximate_fare_value));

        // Tapping the header opens the breakdown: a flag-down of 3.90 plus a metered 2.00 gives
        // the approximate 5.90.
        activity.findViewById(R.id.layout_direction_list_taxi_header).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_taxi_fare).getVisibility());
        assertEquals("$3.90", text(activity.getWindow().getDecorView(), R.id.text_view_flagdown_fare_value));
        assertEquals("$2.00", text(activity.getWindow().getDecorView(), R.id.text_view_metered_fare_value));
    }

    @Test
    public void busAndTrainOffersTheBusRoute() {
        Activity activity = open(DirectionListActivityV2.METHOD_BUS_TRAIN);
        await(() -> activity.findViewById(R.id.button_more_routes).getVisibility() == View.VISIBLE);
        assertEquals("Routes (2)", text(activity.getWindow().getDecorView(), R.id.button_more_routes));
        assertEquals("North South Line from Orchard MRT Station (NS22) to Dhoby Ghaut MRT Station (NS24)", text(step(activity, 2), R.id.text_view_step_title));

        activity.findViewById(R.id.button_more_routes).performClick();
        RecyclerView routes = activity.findViewById(R.id.recycler_view_alternative_routes);
        await(() -> routes.getChildCount() == 2);
        routes.getChildAt(1).findViewById(R.id.main_layout).performClick();
        // Once the bus route is chosen, row 2 changes from the North South Line step to the bus
        // step.
        await(() -> text(step(activity, 2), R.id.text_view_step_title).startsWith("Take bus 36"));
    }

    @Test
    public void aFailedLoadLeavesAnEmptyList() {
        // The test server is set to fail requests under /api/ before the screen opens.
        server.fail("/api/", 1);
        // The screen is built directly because open() would wait forever for step rows that never
        // come.
        Activity activity = Robolectric.buildActivity(DirectionListActivityV2.class, tile(DirectionListActivityV2.METHOD_BUS)).setup().get();
        // The progress bar going away is the sign that the failed load has finished.
        await(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view_route)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.button_more_routes).getVisibility());
    }
}
