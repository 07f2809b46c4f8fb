/*
 * Covers the first visit to the nearby list. With no category stored, NearbyActivityThree starts
 * NearbyCategoryActivityThree. The test builds that picker from the intent and taps its fifth row.
 * After being paused and resumed, the list must then load places for the stored category. The tall
 * screen config keeps every picker row and list row attached as children.
 */
package evvero.mobile.modules.nearby.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.storage.ApplicationPreferences;
import evvero.mobile.modules.nearby.NearbyActivityThree;
import evvero.mobile.modules.nearby.NearbyActivityThreeTest;

/** The category picker, opened by the nearby list when no category has been chosen yet. */
@Config(qualifiers = "w400dp-h3000dp")
public class NearbyCategoryActivityThreeTest extends ServerTest {

    @Test
    public void withNoCategoryTheListOpensThePickerAndATappedRowReloadsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // No category preference is written here, which is what makes the list open the picker.
        Intent intent = new Intent(app, NearbyActivityThree.class).putExtra("countryCode", "sg")
                .putExtra("longitude", 103.832).putExtra("latitude", 1.304);
        ActivityController<NearbyActivityThree> nearby = Robolectric.buildActivity(NearbyActivityThree.class, intent).setup();
        Intent pickerIntent = shadowOf(nearby.get()).getNextStartedActivity();
        assertEquals(NearbyCategoryActivityThree.class.getName(), pickerIntent.getComponent().getClassName());
        // The list is paused while the picker is in front, so the later resume acts as a return
        // from it.
        nearby.pause();

        NearbyCategoryActivityThree picker = Robolectric.buildActivity(NearbyCategoryActivityThree.class, pickerIntent).setup().get();
        RecyclerView list = picker.findViewById(R.id.nearby_category_recycler_view);
        // All five categories are attached children, thanks to the tall qualifier.
        assertEquals(5, list.getChildCount());
        // Taps the fifth row, index 4, which the later assertions tie to "Mosques".
        tap(list, list.getChildAt(4));
        assertEquals(true, picker.isFinishing());

        // Resuming the list makes it load with the category the picker stored.
        nearby.resume();
        await(() -> NearbyActivityThreeTest.rows(nearby.get()).size() > 0);
        assertEquals("Masjid Al-Falah", NearbyActivityThreeTest.rows(nearby.get()).get(0));
        // The picker's choice is kept in ApplicationPreferences under the same key that build
        // writes in the list test.
        assertEquals("Mosques", new ApplicationPreferences(app).getStringForKey("nearby_selected_category", ""));
    }

    private static void tap(RecyclerView list, View row) {
        // Takes the center of the row in the list's own coordinates, because the events go to the
        // list and not to the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sends a down and an up with the same timestamp, which the list treats as a tap.
        for (int action : List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
