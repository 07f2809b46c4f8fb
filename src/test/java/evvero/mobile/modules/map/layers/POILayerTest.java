/*
 * Follows the POI layer end to end. The map's category button starts POICategoryActivity with the
 * category list as an extra. Tapping the first row there finishes the picker and selects that
 * category on the layer. The layer then fetches the category's places, and a tap on a place's icon
 * fills the card title. A "poi_broadcast" with category "0" must clear the places. The map's level
 * and center are set first so the fetch covers the expected area.
 */
package evvero.mobile.modules.map.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.PointF64;
import evvero.mobile.gis.maps.MapView;
import evvero.mobile.modules.map.MapActivity;

/** The map's POI layer: the category picker behind the map's button, the download and icon taps. */
public class POILayerTest extends ServerTest {

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, are treated as a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static POILayer layer(MapView map) {
        for (int i = 0; i < map.getChildCount(); i++)
            if (map.getChildAt(i) instanceof POILayer) return (POILayer) map.getChildAt(i);
        throw new AssertionError("no POI layer");
    }

    @Test
    public void pickedCategoryShowsItsPlacesWhoseIconOpensTheCard() {
        MapActivity screen = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapView map = screen.findViewById(R.id.MapView);
        map.setLevel(11);
        // The view is placed before the button is tapped, so the category list and the later fetch
        // use this level and center.
        map.setCenter(103.833, 1.3036);

        screen.findViewById(R.id.buttonPOICategory).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(POICategoryActivity.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<POILayerCategoryData> categories = (ArrayList<POILayerCategoryData>) intent.getSerializableExtra("POICategoryData");
        assertEquals("1100", categories.get(0).cat);

        POICategoryActivity picker = Robolectric.buildActivity(POICategoryActivity.class, intent).setup().get();
        RecyclerView rows = picker.findViewById(R.id.nearby_category_recycler_view);
        // The RecyclerView only creates row views after measure and layout. Without these calls
        // getChildAt(0) would be null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        assertEquals("Taxi Stands", ((TextView) rows.getChildAt(0).findViewById(R.id.textview_name)).getText().toString());
        // Taps 10 px from the left, halfway down the first row, so the touch lands inside that
        // row.
        tap(rows, 10, rows.getChildAt(0).getBottom() / 2f);
        assertTrue(picker.isFinishing());

        POILayer layer = layer(map);
        // Advances the main looper 350 ms so the selection work posted by the picker runs before
        // the layer is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals("1100", layer.selected_cat_id);
        // The fetch runs off the main thread, so the test waits until the layer holds both places.
        await(() -> layer.mLastResult.size() == 2);
        POILayerServiceOutput stand = layer.mLastResult.get(0);
        PointF64 pixel = map.geoToPixel(stand.x, stand.y);
        // Converts the first place's coordinates to screen pixels and taps exactly there, which is
        // where its icon is drawn.
        tap(map, (float) pixel.x, (float) pixel.y);
        assertTrue(layer.isPOIClicked);
        TextView title = screen.findViewById(R.id.textView);
        await(() -> title.getText().toString().startsWith("Taxi Stand"));

        // Back to no category: the taxi stands' icons go.
        screen.sendBroadcast(new Intent("poi_broadcast").putExtra("selected_cat_id", "0"));
        // Idling delivers the broadcast to the layer's receiver before the result list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layer.mLastResult.size());
    }
}
