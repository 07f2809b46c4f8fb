/*
 * Opens the traffic camera screen for one camera record and waits until its image loads as a
 * bitmap and its time line shows. It then taps the button that opens every camera and checks the
 * target screen and its index extra. setUp and tearDown handle app state and the activity's
 * lifecycle as the other place screen tests do.
 */
package evvero.mobile.modules.locationdetail.trafficcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.locationdetail.Places;
import evvero.mobile.modules.trafficcamera.TrafficCameraActivityV2;

/** The traffic camera screen as the place card opens it: the camera's latest image, then all cameras. */
public class TrafficCameraLocationDetailActivityV2Test extends ServerTest {
    private ActivityController<TrafficCameraLocationDetailActivityV2> screen;

    @Before
    public void setUp() throws Exception {
        Places.appState();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        Places.closeWorkManager();
    }

    @Test
    public void showsTheCamerasImageAndOpensAllCameras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficCameraLocationDetailActivityV2.class);
        intent.putExtra("data", (Parcelable) Places.place("5090", "6090", "1118", "Traffic Camera CTE Orchard Road Exit",
                "Central Expressway", "103.84100", "1.30250"));
        // The controller is kept in the field so tearDown ends this activity even if an assertion
        // fails.
        screen = Robolectric.buildActivity(TrafficCameraLocationDetailActivityV2.class, intent).setup();
        TrafficCameraLocationDetailActivityV2 camera = screen.get();
        ImageView image = camera.findViewById(R.id.image_view_traffic_image);
        // The image loads after setup; the test waits until the view holds a BitmapDrawable.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(image.isShown());
        // The time shown is the real time in Singapore: not asserted.
        await(() -> ((TextView) camera.findViewById(R.id.text_view_traffic_time)).getText().toString().startsWith("Traffic at "));

        camera.findViewById(R.id.button_view_all_traffic_camera).performClick();
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrafficCameraActivityV2.class.getName(), all.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check, so 0 must really be sent.
        assertEquals(0, all.getIntExtra("index", -1));
    }
}
