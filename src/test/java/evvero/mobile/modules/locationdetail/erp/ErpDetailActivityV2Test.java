/*
 * Opens the ERP gantry screen with a place record in the "data" extra and reads the rates list as
 * a flat list of texts. It checks the weekday rates, then the Saturday rates after the category
 * button is tapped. It also checks the first image slide for gantries without photos: a street
 * view URL on the local test server, or an empty string when no panorama is found. setUp and
 * tearDown prepare and close the app state around each test in the same way as the other place
 * screens.
 */
package evvero.mobile.modules.locationdetail.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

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

/** The ERP gantry screen as the place card opens it: the gantry's rates by vehicle, weekdays or Saturday. */
public class ErpDetailActivityV2Test extends ServerTest {
    /**
     * Set by open and ended by tearDown; null when no screen was opened.
     */
    private ActivityController<ErpDetailActivityV2> screen;

    @Before
    public void setUp() throws Exception {
        Places.appState();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        Places.closeWorkManager();
    }

    private ErpDetailActivityV2 open(LocationBusinessServiceOutput gantry) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErpDetailActivityV2.class);
        intent.putExtra("data", (Parcelable) gantry);
        screen = Robolectric.buildActivity(ErpDetailActivityV2.class, intent).setup();
        return screen.get();
    }

    @Test
    public void showsTheGantrysRatesForWeekdaysThenSaturday() {
        ErpDetailActivityV2 erp = open(Places.erp12());
        View rates = erp.findViewById(R.id.recyclerViewContent);
        // The rates come from a request, so Places.texts stays empty until they arrive.
        await(() -> !Places.texts(rates).isEmpty());
        assertEquals("ERP 12 Orchard Road", ((TextView) erp.findViewById(R.id.textview_title)).getText().toString());
        // Each vehicle heading is followed by its time ranges, and each range is followed by its
        // price. The list starts with the weekday rates.
        assertEquals(List.of("Cars", "07:30 - 08:00", "$0.50", "08:00 - 09:30", "$1.00", "17:30 - 19:00", "$2.00",
                "Motorcycles", "08:00 - 09:30", "$0.50", "Heavy Goods Vehicles", "08:00 - 09:30", "$1.50"), Places.texts(rates));

        // A click handler posts its work, so the looper is idled before the list is read again.
        erp.findViewById(R.id.button_category).performClick(); // Saturday
        shadowOf(Looper.getMainLooper()).idle();
        // Vehicle headings stay listed even when they have no Saturday rows, as with Motorcycles
        // and Heavy Goods Vehicles here.
        assertEquals(List.of("Cars", "12:30 - 17:00", "$1.00", "Motorcycles", "Heavy Goods Vehicles"), Places.texts(rates));
    }

    @Test
    public void aGantryWithoutPhotosShowsTheStreetViewImageOfItsPoint() {
        String image = Places.firstSlide(open(Places.place("5071", "6071", "28", "ERP 30 Bras Basah Road", "Bras Basah Road", "103.85100", "1.29700")));
        // The location parameter is lat,lng, with trailing zeros dropped from the record's
        // strings: y "1.29700" becomes 1.297 and x "103.85100" becomes 103.851. Both are asserted
        // inside one query string.
        assertTrue(image, image.startsWith("http://127.0.0.1:" + server.port() + "/maps/api/streetview?") && image.contains("&location=1.297,103.851&"));
    }

    @Test
    public void aGantryWhereStreetViewHasNoPanoramaShowsTheNoImagePage() {
        // A card that puts the gantry 330 m north of its record: no place of the data set within the 10 m asked.
        assertEquals("", Places.firstSlide(open(Places.place("5071", "6071", "28", "ERP 30 Bras Basah Road", "Bras Basah Road", "103.85100", "1.30000"))));
    }
}
