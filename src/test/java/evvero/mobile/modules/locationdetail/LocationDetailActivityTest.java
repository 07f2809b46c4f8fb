/*
 * Tests the place screens' shared buttons on the traffic camera screen, using a camera place built
 * by Places.place. Places.appState prepares the app before each test. After each test, the opened
 * screen is taken through pause, stop and destroy, and WorkManager is closed. open keeps the
 * ActivityController in a field so that teardown can reach it. The tests check the share text,
 * saving as a favourite, back, and the intents for photos, directions and the map.
 */
package evvero.mobile.modules.locationdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.imagepreview.ViewAllPhotoActivity;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.locationdetail.trafficcam.TrafficCameraLocationDetailActivityV2;

/**
 * The place screens' shared header and buttons (LocationDetailActivity and its PlaceInfoFragment),
 * on the traffic camera screen, which keeps the base's header callbacks and photo.
 */
public class LocationDetailActivityTest extends ServerTest {
    /**
     * The field stays null when a test never opens the screen, and tearDown then skips it.
     */
    private ActivityController<TrafficCameraLocationDetailActivityV2> screen;
    /**
     * The intents are expected to carry place id 5090, and the share link carries both 5090 and
     * 6090.
     */
    private final LocationBusinessServiceOutput camera = Places.place("5090", "6090", "1118",
            "Traffic Camera CTE Orchard Road Exit", "Central Expressway", "103.84100", "1.30250");

    @Before
    public void setUp() throws Exception {
        Places.appState();
    }

    @After
    public void tearDown() {
        // Ends the lifecycle of the screen this test opened before the next test begins.
        if (screen != null) screen.pause().stop().destroy();
        Places.closeWorkManager();
    }

    private TrafficCameraLocationDetailActivityV2 open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficCameraLocationDetailActivityV2.class);
        intent.putExtra("data", (Parcelable) camera);
        screen = Robolectric.buildActivity(TrafficCameraLocationDetailActivityV2.class, intent).setup();
        return screen.get();
    }

    private static Intent nextStarted() {
        // Returns null when nothing has been started since the last read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareSendsTheLinkOfThePlace() {
        open().findViewById(R.id.ShareButtoninFragment).performClick();
        // A one-element array lets the lambda keep the intent it polls for, because a lambda
        // cannot assign to a local variable.
        Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = nextStarted()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Traffic Camera CTE Orchard Road Exit", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link must carry the outlet value and both ids, with the comma encoded as %2C and
        // followed by a newline.
        assertTrue(text, text.startsWith("Traffic Camera CTE Orchard Road Exit : http://127.0.0.1:")
                && text.contains("/s?outlet=1.26&ids=5090%2C6090\n"));
    }

    @Test
    public void saveKeepsThePlaceAsAFavourite() {
        TrafficCameraLocationDetailActivityV2 screen = open();
        ImageButton save = screen.findViewById(R.id.SaveButtonInFragment);
        save.performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the naming dialog with the name it already holds.
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> FavoriteHelper.isFavorite("sg", camera));

        // A yellow star shows that the screen now treats the place as saved.
        assertEquals(R.drawable.ic_baseline_star_yellow_24, shadowOf(save.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backCloses() {
        TrafficCameraLocationDetailActivityV2 screen = open();
        screen.findViewById(R.id.BackButtonWhite).performClick();
        // The back button only has to finish the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoOpensThePlacesPhotos() {
        open().findViewById(R.id.button_business_photo).performClick();
        Intent photos = nextStarted();
        assertEquals(ViewAllPhotoActivity.class.getName(), photos.getComponent().getClassName());
        // The type witness makes getParcelableExtra return LocationBusinessServiceOutput without a
        // cast.
        assertEquals(5090, photos.<LocationBusinessServiceOutput>getParcelableExtra("data").placeID);
    }

    @Test
    public void directionsLeadToThePlace() {
        open().findViewById(R.id.button_direction).performClick();
        Intent directions = nextStarted();
        assertEquals(DirectionActivity.class.getName(), directions.getComponent().getClassName());
        // The place is passed to the planner as its end, under "endData".
        assertEquals(5090, directions.<LocationBusinessServiceOutput>getParcelableExtra("endData").placeID);
    }

    @Test
    public void mapShowsThePlace() {
        open().findViewById(R.id.button_map).performClick();
        Intent map = nextStarted();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(5090, map.<LocationBusinessServiceOutput>getParcelableExtra("data").placeID);
    }
}
