/*
 * Checks the step-by-step map screen that a route step opens. Tapping the bus row (index 2) of the
 * bus route details records an intent for DirectionMapActivity, and the test builds that screen
 * from the intent. It then checks the step counter and title, waits for the map image, and moves
 * forward to the last step, where the next button becomes disabled.
 */
package evvero.mobile.modules.direction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import evvero.mobile.R;
import evvero.mobile.ServerTest;

/** The route on the map, opened from a step of the route details. */
@Config(qualifiers = "w400dp-h1600dp")
public class DirectionMapActivityTest extends ServerTest {

    @Test
    public void aTappedStepIsShownAndTheRouteWalked() {
        Activity details = DirectionListActivityV2Test.open(DirectionListActivityV2.METHOD_BUS);
        DirectionListActivityV2Test.step(details, 2).findViewById(R.id.main_layout).performClick();
        // Robolectric only records the intent and does not start the activity, so the test builds
        // the map screen itself from that intent.
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(DirectionMapActivity.class.getName(), intent.getComponent().getClassName());

        Activity map = Robolectric.buildActivity(DirectionMapActivity.class, intent).setup().get();
        // The counter starts at 1, so row index 2 shows as step 3 of 5.
        assertEquals("3 / 5", DirectionListActivityV2Test.text(map.getWindow().getDecorView(), R.id.text_view_step_count));
        assertEquals("Take bus 36 at Orchard Stn/Tang Plaza (B09022)",
                DirectionListActivityV2Test.text(map.getWindow().getDecorView(), R.id.text_view_step_title));
        ImageView image = map.findViewById(R.id.image_view_map);
        await(() -> image.getDrawable() != null);

        // Two taps move from step 3 to step 5, the arrival at Suntec City.
        map.findViewById(R.id.button_next_step).performClick();
        map.findViewById(R.id.button_next_step).performClick();
        assertEquals("5 / 5", DirectionListActivityV2Test.text(map.getWindow().getDecorView(), R.id.text_view_step_count));
        assertEquals("Suntec City", DirectionListActivityV2Test.text(map.getWindow().getDecorView(), R.id.text_view_step_title));
        assertFalse(map.findViewById(R.id.button_next_step).isEnabled());
    }
}
