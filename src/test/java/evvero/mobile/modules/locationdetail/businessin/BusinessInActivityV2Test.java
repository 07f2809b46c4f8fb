/*
 * Drives the building screen by putting a place record in the "data" extra. Each test opens the
 * screen through open, which stores the controller so tearDown can take it through pause, stop and
 * destroy. Places.appState runs before each test and Places.closeWorkManager runs after it, so
 * each test begins from the same app state. The tests cover the business list and its View All
 * link, the header call button, and that a collapsed row or loaded transaction text is kept when
 * the adapter binds its rows again.
 */
package evvero.mobile.modules.locationdetail.businessin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.Places;

/** The building screen as the place card opens it for ION Orchard. */
public class BusinessInActivityV2Test extends ServerTest {
    /**
     * Stays null when a test never opens a screen; tearDown checks for that before ending the
     * lifecycle.
     */
    private ActivityController<BusinessInActivityV2> screen;

    @Before
    public void setUp() throws Exception {
        Places.appState();
    }

    @After
    public void tearDown() {
        // The lifecycle is taken down in its real order so the activity's stop and destroy code
        // runs before the next test builds a new one.
        if (screen != null) screen.pause().stop().destroy();
        Places.closeWorkManager();
    }

    private BusinessInActivityV2 open() {
        // Most tests use the shared building fixture from Places; the other two build their own
        // records with Places.place.
        return open(Places.ionOrchard());
    }

    private BusinessInActivityV2 open(LocationBusinessServiceOutput place) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessInActivityV2.class);
        // The cast picks the Parcelable overload of putExtra, which is how the screen gets the
        // record back under the key "data".
        intent.putExtra("data", (Parcelable) place);
        // setup takes the activity through create, start and resume, so its requests start before
        // the test reads any view.
        screen = Robolectric.buildActivity(BusinessInActivityV2.class, intent).setup();
        return screen.get();
    }

    @Test
    public void listsTheBuildingsBusinessesAndOpensThemAll() {
        BusinessInActivityV2 building = open();
        TextView viewAll = building.findViewById(R.id.CellBusinessInViewAll);
        TextView subTitle = building.findViewById(R.id.textview_subTitle);
        // The building's businesses and its detail line come from two separate requests.
        await(() -> viewAll.isShown() && subTitle.isShown());

        // At this point the expandable list holds only its section header text.
        assertEquals(List.of("Businesses in This Building"), Places.texts(building.findViewById(R.id.recyclerViewExpandable)));
        assertEquals("View All Businesses in ION Orchard", viewAll.getText().toString());
        assertEquals("Orchard, Shopping Centre", subTitle.getText().toString());

        // Clicking View All starts the all-businesses screen. Its intent carries the building's
        // place and address ids as int extras, plus the venue name.
        viewAll.performClick();
        // getNextStartedActivity removes the intent it returns, so each call in a test sees the
        // next activity started.
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BusinessInBuildingActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(5001, all.getIntExtra("placeID", 0));
        assertEquals(6001, all.getIntExtra("addressID", 0));
        assertEquals("ION Orchard", all.getStringExtra("venue"));
    }

    @Test
    public void callInTheHeaderDialsTheBuilding() {
        // The header button with id button_tips starts a dial intent; it does not place the call.
        open().findViewById(R.id.button_tips).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel: URI keeps the number exactly as the record stores it, space included.
        assertEquals("tel:6238 8228", dial.getData().toString());
    }

    @Test
    public void aClosedTaxiRowStaysClosedWhenTheListIsBoundAgain() {
        BusinessInActivityV2 stand = open(Places.place("5030", "6030", "1100", "Taxi Stand - ION Orchard",
                "2 Orchard Turn Singapore 238801", "103.83180", "1.30380"));
        RecyclerView list = stand.findViewById(R.id.recyclerViewExpandable);
        // The first row's expandable part must exist and be shown, so it starts open before the
        // test closes it.
        await(() -> list.findViewById(R.id.expandableLayout) != null && list.findViewById(R.id.expandableLayout).isShown());

        // Tapping the row title collapses it; the next await waits until the layout is GONE.
        list.findViewById(R.id.textView).performClick();
        await(() -> list.findViewById(R.id.expandableLayout).getVisibility() == View.GONE);
        // notifyDataSetChanged binds every attached row again, so the check shows that the adapter
        // keeps the collapsed state and does not open the row again.
        list.getAdapter().notifyDataSetChanged();
        // The second await only returns once a full second has passed, which gives posted work
        // from the rebind time to run before the visibility check.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(View.GONE, list.findViewById(R.id.expandableLayout).getVisibility());
    }

    @Test
    public void theBlocksTransactionsStayShownWhenTheListIsBoundAgain() {
        BusinessInActivityV2 block = open(Places.place("5050", "6050", "75", "Blk 1G Cantonment Road",
                "1G Cantonment Road Singapore 085301", "103.84170", "1.27700"));
        RecyclerView list = block.findViewById(R.id.recyclerViewExpandable);
        // Waits past two states: null while the cell is not attached yet, and the "Loading..."
        // placeholder while its request runs.
        await(() -> hdbText(list) != null && !hdbText(list).equals("Loading..."));
        String loaded = hdbText(list);

        list.getAdapter().notifyDataSetChanged();
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        // After the rebind the cell must still show the loaded text, not the placeholder again.
        assertEquals(loaded, hdbText(list));
    }

    /** The text of the property transactions cell, or null while the list has none. */
    private static String hdbText(RecyclerView list) {
        // Only attached children are scanned, and the cell is found by its exact title text. A
        // cell scrolled off screen therefore also gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            TextView title = cell.findViewById(R.id.textView);
            if (title != null && title.getText().toString().equals("Latest Property Transactions in this Building"))
                return ((TextView) cell.findViewById(R.id.loading_text)).getText().toString();
        }
        return null;
    }
}
