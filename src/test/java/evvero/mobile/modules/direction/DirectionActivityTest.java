/*
 * Drives DirectionActivity, which prices driving, taxi, bus and MRT between a start and an end and
 * shows each as a tile. Tests open it through SDActivityHelper.startActivityDirection or from
 * another screen's bottom navigation. They supply the ends as place fixtures, picker results or a
 * simulated GPS fix. They then check the tiles and the DirectionListActivityV2 intents the tiles
 * start, along with reversing, date and time, saved routes and back.
 */
package evvero.mobile.modules.direction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.trafficcamera.TrafficCameraActivityV2;
import evvero.mobile.sd.SDBlackboard;

/** The direction planner against the stand-in data server. */
public class DirectionActivityTest extends ServerTest {

    static LocationBusinessServiceOutput place(int pid, int aid, String name, double x, double y) {
        // Builds the item only from hashData strings: "t" is "1", the name goes in "v", and the
        // name plus " address" goes in "a". populateData turns "pid" into placeID, which the tile
        // intents are checked against.
        LocationBusinessServiceOutput p = new LocationBusinessServiceOutput();
        p.hashData.put("t", "1");
        p.hashData.put("pid", String.valueOf(pid));
        p.hashData.put("aid", String.valueOf(aid));
        p.hashData.put("v", name);
        p.hashData.put("a", name + " address");
        p.hashData.put("x", String.valueOf(x));
        p.hashData.put("y", String.valueOf(y));
        p.populateData();
        return p;
    }

    static LocationBusinessServiceOutput ion() {
        return place(5001, 6001, "ION Orchard", 103.832, 1.304);
    }

    static LocationBusinessServiceOutput suntec() {
        return place(5003, 6003, "Suntec City", 103.8572, 1.2953);
    }

    /** The favourites database outlives a test: each test starts with no saved routes. */
    @Before
    public void noSavedRoutes() {
        deleteFavorites();
    }

    static void deleteFavorites() {
        Application app = RuntimeEnvironment.getApplication();
        // The cache is cleared on both sides of the deletions, so neither entries from an earlier
        // test nor the ones just deleted stay cached.
        SDBlackboard.favoriteHash.clear();
        FavoriteHelper.loadFavorites(app, "sg");
        // Iterating a copy keeps the loop sound even if deleteFavorite removes entries from the
        // list getFavorites returned.
        for (FavoriteHelper.FavoriteData f : new ArrayList<>(FavoriteHelper.getFavorites("sg")))
            FavoriteHelper.deleteFavorite(app, "sg", f.data.favID);
        SDBlackboard.favoriteHash.clear();
    }

    /** The planner as SDActivityHelper.startActivityDirection opens it (the place card, the deep link). */
    private static Activity open(LocationBusinessServiceOutput start, LocationBusinessServiceOutput end, boolean fromDetail) {
        Application app = RuntimeEnvironment.getApplication();
        SDActivityHelper.startActivityDirection(app, start, end, fromDetail);
        return Robolectric.buildActivity(DirectionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String tile(Activity activity, int tile, int label) {
        return text(activity.findViewById(tile), label);
    }

    private static boolean loaded(Activity activity) {
        // The taxi tile stays disabled when no route exists. So this never holds for the same
        // start and end, and that test waits on "Sorry" instead.
        return activity.findViewById(R.id.indicator_loading).getVisibility() == View.GONE
                && activity.findViewById(R.id.TaxiLayout).isEnabled();
    }

    private static RecyclerView savedRoutes(Activity activity) {
        return activity.findViewById(R.id.MySaveDirectionViewAlt);
    }

    @Test
    public void plansBetweenTwoPlacesAndOpensTheBusDetails() {
        Activity activity = open(ion(), suntec(), false);
        await(() -> loaded(activity));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_direction_tabs).getVisibility());
        assertEquals("ION Orchard", text(activity.getWindow().getDecorView(), R.id.StartLabel));
        assertEquals("Suntec City", text(activity.getWindow().getDecorView(), R.id.EndLabel));
        // Each tile shows its time in DetailLabel and its distance or fare in SubDetailLabel. The
        // taxi tile is the exception: its DetailLabel holds the fare.
        assertEquals("8 min", tile(activity, R.id.DriveLayout, R.id.DetailLabel));
        assertEquals("3.9 km", tile(activity, R.id.DriveLayout, R.id.SubDetailLabel));
        assertEquals("$5.90", tile(activity, R.id.TaxiLayout, R.id.DetailLabel));
        assertEquals("20 min", tile(activity, R.id.BusLayout, R.id.DetailLabel));
        assertEquals("$1.33", tile(activity, R.id.BusLayout, R.id.SubDetailLabel));
        assertEquals("29 min", tile(activity, R.id.MRTLayout, R.id.DetailLabel));
        assertEquals("$1.30", tile(activity, R.id.MRTLayout, R.id.SubDetailLabel));

        activity.findViewById(R.id.BusLayout).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectionListActivityV2.class.getName(), details.getComponent().getClassName());
        // A tile click hands DirectionListActivityV2 the chosen method and both ends, which
        // placeID 5001 and 5003 identify.
        assertEquals(DirectionListActivityV2.METHOD_BUS, details.getIntExtra("method", -1));
        assertEquals(5001, ((LocationBusinessServiceOutput) details.getParcelableExtra("startData")).placeID);
        assertEquals(5003, ((LocationBusinessServiceOutput) details.getParcelableExtra("endData")).placeID);
    }

    @Test
    public void theSameStartAndEndHaveNoRoute() {
        Activity activity = open(suntec(), suntec(), false);
        await(() -> activity.findViewById(R.id.indicator_loading).getVisibility() == View.GONE
                && "Sorry".equals(tile(activity, R.id.MRTLayout, R.id.DetailLabel)));

        // With no route, all four tiles read Sorry and Not Available and are disabled, so none can
        // open details.
        for (int id : new int[]{R.id.DriveLayout, R.id.TaxiLayout, R.id.BusLayout, R.id.MRTLayout}) {
            assertEquals("Sorry", tile(activity, id, R.id.DetailLabel));
            assertEquals("Not Available", tile(activity, id, R.id.SubDetailLabel));
            assertFalse(activity.findViewById(id).isEnabled());
        }
    }

    @Test
    public void aMissingStartIsWhereTheDeviceIs() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = open(null, suntec(), true);
        // With fromDetail true and no start, the tabs are hidden and the start label holds a
        // placeholder.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_direction_tabs).getVisibility());
        assertEquals("Current Location ...", text(activity.getWindow().getDecorView(), R.id.StartLabel));

        // The user allows the location the planner asks for.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(app).grantPermissions(asked);
        // Robolectric records the permission request but never answers it. So the grant is made on
        // the application, and the result is delivered by hand with the same request code.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(103.8452);
        here.setLatitude(1.3006);
        // Once this current fix arrives, the planner names the start from the position and prices
        // the route, which enables the bus tile.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(here);
        await(() -> "Plaza Singapura".equals(text(activity.getWindow().getDecorView(), R.id.StartLabel)) && loaded(activity));
        assertTrue(activity.findViewById(R.id.BusLayout).isEnabled());
    }

    @Test
    public void fromTheBottomNavigationBothEndsArePicked() {
        Intent traffic = new Intent(RuntimeEnvironment.getApplication(), TrafficCameraActivityV2.class);
        traffic.putExtra("countryCode", "sg");
        traffic.putExtra("showMenuButton", true);
        Activity camera = Robolectric.buildActivity(TrafficCameraActivityV2.class, traffic).setup().get();
        ((BottomNavigationView) camera.findViewById(R.id.bottomNavigationDefaultTraffic)).setSelectedItemId(R.id.bottom_nav_def_directions);
        // Selecting the directions item in the traffic camera screen's bottom navigation starts
        // the planner with no ends, showing the tabs.
        Intent nav = shadowOf(camera).getNextStartedActivity();
        assertEquals(DirectionActivity.class.getName(), nav.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(DirectionActivity.class, nav).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_direction_tabs).getVisibility());

        activity.findViewById(R.id.layout_start).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectionFromToActivity.class.getName(), picker.getComponent().getClassName());
        // The start picker gets request code 0 and the end picker 1. receiveResult returns the
        // chosen place under "selectedData", and the cast picks putExtra's Parcelable overload.
        assertEquals(0, picker.getIntExtra("requestCode", -1));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectedData", (Parcelable) ion()));

        activity.findViewById(R.id.layout_end).performClick();
        picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, picker.getIntExtra("requestCode", -1));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectedData", (Parcelable) suntec()));

        await(() -> loaded(activity));
        assertEquals("ION Orchard", text(activity.getWindow().getDecorView(), R.id.StartLabel));
        assertEquals("Suntec City", text(activity.getWindow().getDecorView(), R.id.EndLabel));
        assertEquals("29 min", tile(activity, R.id.MRTLayout, R.id.DetailLabel));
    }

    @Test
    public void reverseSwapsTheEnds() {
        Activity activity = open(ion(), suntec(), false);
        await(() -> loaded(activity));

        activity.findViewById(R.id.ReverseButton).performClick();
        // The labels swap at once, before the new route is priced. The second wait lets pricing
        // finish before a tile is clicked.
        assertEquals("Suntec City", text(activity.getWindow().getDecorView(), R.id.StartLabel));
        assertEquals("ION Orchard", text(activity.getWindow().getDecorView(), R.id.EndLabel));
        await(() -> loaded(activity));

        activity.findViewById(R.id.DriveLayout).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(5003, ((LocationBusinessServiceOutput) details.getParcelableExtra("startData")).placeID);
        assertEquals(5001, ((LocationBusinessServiceOutput) details.getParcelableExtra("endData")).placeID);
    }

    @Test
    public void thePickedDateAndTimeAreAskedFor() {
        Activity activity = open(ion(), suntec(), false);
        await(() -> loaded(activity));

        activity.findViewById(R.id.DateLabel).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 0 is January, and the label reads day/month/year as 7/1/2030.
        date.updateDate(2030, 0, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the dialog finish and update the label
        // before the next picker opens.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.TimeLabel).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("7/1/2030", text(activity.getWindow().getDecorView(), R.id.DateLabel));
        // The time 21:05 is shown in 12-hour form with a leading zero, as 09:05 PM.
        assertEquals("09:05 PM", text(activity.getWindow().getDecorView(), R.id.TimeLabel));
        await(() -> loaded(activity));
        activity.findViewById(R.id.TaxiLayout).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The chosen date and time reach the details screen as the same label strings.
        assertEquals("7/1/2030", details.getStringExtra("date"));
        assertEquals("09:05 PM", details.getStringExtra("time"));
    }

    @Test
    public void aRouteIsSavedReopenedFromMySavesAndDeleted() {
        Activity activity = open(ion(), suntec(), false);
        await(() -> loaded(activity));

        // Saving asks for confirmation. The positive button stores the route, which then appears
        // as the only row of the alternate saved list, titled with both ends.
        activity.findViewById(R.id.SaveButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> savedRoutes(activity).getChildCount() == 1);
        assertEquals("ION Orchard to Suntec City", text(savedRoutes(activity).getChildAt(0), R.id.TitleLabelStart));

        // Another route, then the saved one from the My Saves tab.
        activity.findViewById(R.id.ReverseButton).performClick();
        activity.findViewById(R.id.button_tab_my_saves).performClick();
        RecyclerView mySaves = activity.findViewById(R.id.MySaveDirectionView);
        await(() -> mySaves.getChildCount() == 1);
        // Tapping a saved route puts its ends back in place of the reversed ones and shows the
        // route summary.
        mySaves.getChildAt(0).findViewById(R.id.mainLayout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_route_summary).getVisibility());
        assertEquals("ION Orchard", text(activity.getWindow().getDecorView(), R.id.StartLabel));
        assertEquals("Suntec City", text(activity.getWindow().getDecorView(), R.id.EndLabel));
        await(() -> loaded(activity));
        // The saved lists reload in AsyncTasks, and a reload empties the cached favourites before
        // refilling them; a tap on delete while one runs finds nothing to delete.
        awaitAsyncTasks();
        await(() -> savedRoutes(activity).getChildCount() == 1);

        // Deleting the only saved route shows the empty layout and removes the route from
        // FavoriteHelper.
        savedRoutes(activity).getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        await(() -> activity.findViewById(R.id.NoSaveRouteLayout).getVisibility() == View.VISIBLE);
        assertFalse(FavoriteHelper.isFavorite("sg", ion(), suntec()));
        activity.findViewById(R.id.button_tab_my_saves).performClick();
        // Reopening My Saves reloads it; once its indicator hides, that list must be empty too.
        await(() -> activity.findViewById(R.id.mysaves_indicator_loading).getVisibility() == View.GONE);
        assertEquals(0, mySaves.getAdapter().getItemCount());
    }

    @Test
    public void backWithNothingBehindLeadsToTheMap() {
        Activity activity = open(ion(), suntec(), false);
        activity.onBackPressed();
        // Opened with nothing before it, back starts MapActivity marked
        // from_another_bottomnavigation and finishes the planner.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertNotNull(map);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("from_another_bottomnavigation", false));
        assertTrue(activity.isFinishing());
    }
}
