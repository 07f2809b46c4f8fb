/*
 * Checks the traffic camera screen against the camera list and images the data server serves for
 * country code "sg". open builds the activity with countryCode plus any given extras and waits
 * until area buttons appear. areas, cameras and imagesShown read the area button row and the
 * laid-out camera rows. The tall screen qualifier lets the RecyclerView lay out all of an area's
 * cameras at once, so names read from its children cover the whole list. The tests cover the
 * default area, switching area, the index extra, recovery after a failed download and the bottom
 * navigation.
 */
package evvero.mobile.modules.trafficcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.nearby.NearbyActivityThree;
import standin.server.DataServer;

/** The traffic camera screen against the stand-in data server's camera list and images. */
@Config(qualifiers = "w400dp-h3000dp")
public class TrafficCameraActivityV2Test extends ServerTest {

    private static TrafficCameraActivityV2 open(Intent extras) {
        // putExtras copies the given extras onto the base intent, so an index extra reaches the
        // activity along with countryCode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficCameraActivityV2.class)
                .putExtra("countryCode", "sg").putExtras(extras);
        TrafficCameraActivityV2 activity = Robolectric.buildActivity(TrafficCameraActivityV2.class, intent).setup().get();
        // Area buttons appear only once the camera list has loaded, so their presence marks the
        // data as in.
        await(() -> areas(activity).size() > 0);
        return activity;
    }

    private static List<Button> areas(TrafficCameraActivityV2 activity) {
        LinearLayout row = activity.findViewById(R.id.area_buttons);
        List<Button> buttons = new ArrayList<>();
        // Every child of area_buttons is cast to Button, so the row must hold only buttons.
        for (int i = 0; i < row.getChildCount(); i++) buttons.add((Button) row.getChildAt(i));
        return buttons;
    }

    /** The camera names the list shows. */
    private static List<String> cameras(TrafficCameraActivityV2 activity) {
        // Only attached children are read, which with the tall qualifier are all of the current
        // area's rows.
        RecyclerView list = activity.findViewById(R.id.recyclerTrafficCamera);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.subtitle)).getText().toString());
        return names;
    }

    /**
     * True only when at least one row exists and every row's image holds a BitmapDrawable, that is
     * when each image has arrived; an empty list counts as not shown.
     */
    private static boolean imagesShown(TrafficCameraActivityV2 activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerTrafficCamera);
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.traffic_camera_image);
            if (!(image.getDrawable() instanceof BitmapDrawable)) return false;
        }
        return list.getChildCount() > 0;
    }

    @Test
    public void showsOneButtonPerAreaAndTheFirstAreasCamerasWithTheirImages() {
        TrafficCameraActivityV2 activity = open(new Intent());
        List<String> names = new ArrayList<>();
        for (Button b : areas(activity)) names.add(b.getText().toString());
        // One button per area in the server's order; with no index extra the first area, CTE,
        // supplies the camera list.
        assertEquals(List.of("CTE", "ECP", "CW"), names);

        await(() -> imagesShown(activity));
        assertEquals(List.of("CTE Orchard Road Exit", "CTE Bukit Timah Road", "CTE Braddell Flyover"), cameras(activity));
    }

    @Test
    public void anAreaButtonShowsThatAreasCameras() {
        TrafficCameraActivityV2 activity = open(new Intent());
        // Index 2 is the third button, CW, whose area has a single camera.
        areas(activity).get(2).performClick();
        await(() -> cameras(activity).size() == 1);
        assertEquals(List.of("Woodlands Causeway Towards Johor"), cameras(activity));
    }

    @Test
    public void theIndexExtraOpensOnThatArea() {
        // An index of 1 selects the second area, ECP, which has two cameras.
        TrafficCameraActivityV2 activity = open(new Intent().putExtra("index", 1));
        await(() -> cameras(activity).size() == 2);
        assertEquals(List.of("ECP Marina Boulevard", "ECP Tanjong Rhu"), cameras(activity));
        // The selected area's button text is white, so reading the second button confirms the
        // index extra marked it.
        assertEquals(Color.WHITE, areas(activity).get(1).getCurrentTextColor());
    }

    @Test
    public void aFailedDownloadIsTriedAgain() {
        // The port is kept so the server can come back on the same address the activity keeps
        // calling.
        int port = server.port();
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficCameraActivityV2.class).putExtra("countryCode", "sg");
        TrafficCameraActivityV2 activity = Robolectric.buildActivity(TrafficCameraActivityV2.class, intent).setup().get();
        // Running the main looper's queued tasks lets the failed download end, so no buttons exist
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, areas(activity).size());

        // Restarting on the same port lets a later attempt succeed; all three area buttons must
        // then appear without the screen closing.
        server = DataServer.start(port);
        await(() -> areas(activity).size() == 3);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bottomNavigationOpensNearby() {
        TrafficCameraActivityV2 activity = open(new Intent());
        activity.findViewById(R.id.bottom_nav_def_nearby).performClick();

        // The bottom navigation passes the country code on to NearbyActivityThree and finishes
        // this screen.
        Intent nearby = shadowOf(activity).getNextStartedActivity();
        assertEquals(NearbyActivityThree.class.getName(), nearby.getComponent().getClassName());
        assertEquals("sg", nearby.getStringExtra("countryCode"));
        assertTrue(activity.isFinishing());
    }
}
