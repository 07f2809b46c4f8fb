/*
 * Opens the expressway exit screen with a place record in the "data" extra and checks its title,
 * its subtitle and its detail line. The subtitle is filled only after a request returns. It also
 * checks that the wall map link starts its screen, and that an exit without photos shows a street
 * view image as its first slide. The lifecycle of each opened screen is handled in setUp, tearDown
 * and open, as in the other place screen tests.
 */
package evvero.mobile.modules.locationdetail.expresswayexit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.Places;
import evvero.mobile.modules.locationdetail.SGWallmapsDetailActivity;

/** The expressway exit screen as the place card opens it. */
public class ExpressWayExitActivityV2Test extends ServerTest {
    private ActivityController<ExpressWayExitActivityV2> screen;

    @Before
    public void setUp() throws Exception {
        Places.appState();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        Places.closeWorkManager();
    }

    private ExpressWayExitActivityV2 open() {
        // The default exit record used by the first two tests.
        return open(Places.place("5080", "6080", "29", "CTE Exit 5 Orchard Road", "Central Expressway", "103.84100", "1.30300"));
    }

    private ExpressWayExitActivityV2 open(LocationBusinessServiceOutput exit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressWayExitActivityV2.class);
        intent.putExtra("data", (Parcelable) exit);
        screen = Robolectric.buildActivity(ExpressWayExitActivityV2.class, intent).setup();
        return screen.get();
    }

    @Test
    public void showsTheExitWithItsZoneAndCategory() {
        ExpressWayExitActivityV2 exit = open();
        TextView below = exit.findViewById(R.id.textview_subTitle);
        // The subtitle comes from a request, so the test waits until it has any text.
        await(() -> below.getText().length() > 0);

        assertEquals("CTE Exit 5 Orchard Road", ((TextView) exit.findViewById(R.id.textview_title)).getText().toString());
        // The subtitle joins the zone and the category with ", ".
        assertEquals("Orchard, Expressway Exit", below.getText().toString());
        // The detail line shows the address string passed to Places.place unchanged.
        assertEquals("Central Expressway", ((TextView) exit.findViewById(R.id.textview_detail)).getText().toString());
    }

    @Test
    public void wallMapLinkOpensTheWallMap() {
        // The click starts the activity at once, so no wait is needed before reading the started
        // intent.
        open().findViewById(R.id.sg_wallmaps_ads).performClick();
        assertEquals(SGWallmapsDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExitWithoutPhotosShowsTheStreetViewImageOfItsPoint() {
        String image = Places.firstSlide(open(Places.place("5081", "6081", "29", "ECP Exit 16 Marina Boulevard", "East Coast Parkway", "103.86000", "1.28800")));
        // Trailing zeros are trimmed all the way: x "103.86000" appears as 103.86, and y "1.28800"
        // as 1.288.
        assertTrue(image, image.startsWith("http://127.0.0.1:" + server.port() + "/maps/api/streetview?") && image.contains("&location=1.288,103.86&"));
    }
}
