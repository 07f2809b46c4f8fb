/*
 * Robolectric tests for the start-or-end picker screen, opened with country "sg" and request code
 * 1, that check the result it hands back. One test types a search and taps the first result, which
 * should return a single place under "selectedData". The other saves a route favourite first and
 * checks that tapping that listed route returns both of its ends. Saved favourites are deleted
 * before each test, so each test starts from an empty list.
 */
package evvero.mobile.modules.direction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;

/** Picking a start or an end for the planner. */
public class DirectionFromToActivityTest extends ServerTest {

    /**
     * Without this, the route saved by aSavedRouteReturnsBothEnds would show up in other runs and
     * break its check for exactly one row.
     */
    @Before
    public void noSavedRoutes() {
        DirectionActivityTest.deleteFavorites();
    }

    /** As the planner's end label opens it. */
    private static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectionFromToActivity.class);
        intent.putExtra("countryCode", "sg");
        intent.putExtra("requestCode", 1);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test looks them up.
        return Robolectric.buildActivity(DirectionFromToActivity.class, intent).setup().get();
    }

    @Test
    public void aSearchedPlaceIsReturned() {
        Activity activity = open();
        RecyclerView rows = activity.findViewById(R.id.recycler_view_search_result);
        ((EditText) activity.findViewById(R.id.edit_text_search)).setText("suntec");
        // Runs the main-looper work that falls due within the next 200 ms of fake time, because
        // setText by itself does not advance that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> rows.getChildCount() > 0);

        rows.getChildAt(0).findViewById(R.id.mainLayout).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The test server answers "suntec" with place 5003, named Suntec City.
        LocationBusinessServiceOutput picked = shadowOf(activity).getResultIntent().getParcelableExtra("selectedData");
        assertEquals(5003, picked.placeID);
        assertEquals("Suntec City", picked.venue);
    }

    @Test
    public void aSavedRouteReturnsBothEnds() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FavoriteHelper.loadFavorites(host, "sg");
        AtomicBoolean saved = new AtomicBoolean();
        // The toggle opens a naming dialog, and the positive button confirms it; the callback's
        // status reports whether the save went through.
        FavoriteHelper.toggleFavoriteDirection(host, "sg", DirectionActivityTest.ion(), DirectionActivityTest.suntec(),
                (data, status, e) -> saved.set(status));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save finishes asynchronously, so the picker is opened only after the callback
        // reports success.
        await(saved::get);

        Activity activity = open();
        RecyclerView rows = activity.findViewById(R.id.recycler_view_search_result);
        // Nothing is typed here, so the single row is the route saved above.
        await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.mainLayout).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // ION Orchard (5001) is the start and Suntec City is the end, in the order they were
        // passed to toggleFavoriteDirection.
        assertEquals(5001, ((LocationBusinessServiceOutput) result.getParcelableExtra("startData")).placeID);
        assertEquals("Suntec City", ((LocationBusinessServiceOutput) result.getParcelableExtra("endData")).venue);
    }
}
