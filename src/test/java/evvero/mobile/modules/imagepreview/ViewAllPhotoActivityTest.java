/*
 * Tests the all-photos screen, opened with a LocationBusinessServiceOutput built from key/value
 * pairs plus country "sg", and a flag telling whether it is a business or a place. The tests check
 * that an ad row follows the first business photo, that a business with no photos closes the
 * screen, that older place photos are marked as archived, and the text the share button sends. The
 * adapter is attached only after the photos load, so each test waits for it first.
 */
package evvero.mobile.modules.imagepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import java.util.HashMap;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

/** All photos of a business (from its detail screen) or of a place (from its building screen). */
public class ViewAllPhotoActivityTest extends ServerTest {

    /** Android creates the manifest's providers when the process starts; Robolectric only when asked. */
    @Before
    public void startPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static Activity open(boolean business, String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        // Reads the pairs two at a time; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        // "country" is put last, so it overrides any value passed in.
        map.put("country", "sg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewAllPhotoActivity.class)
                .putExtra("data", (Parcelable) new LocationBusinessServiceOutput(map))
                .putExtra("business", business);
        return Robolectric.buildActivity(ViewAllPhotoActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view_all_photo);
    }

    @Test
    public void businessPhotosAreListedWithAnAdAfterTheFirst() {
        Activity activity = open(true, "t", "2", "cid", "9001", "lid", "7001", "v", "Kopi Corner");
        await(() -> list(activity).getAdapter() != null);

        // There are three adapter items. Position 1 is the ad row, which shows the banner
        // container and hides the image container.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        await(() -> list(activity).findViewHolderForAdapterPosition(1) != null);
        View ad = list(activity).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, ad.findViewById(R.id.layout_banner_container_250).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.imageContainer).getVisibility());
    }

    @Test
    public void aBusinessWithoutPhotosClosesTheScreen() {
        Activity activity = open(true, "t", "2", "cid", "9004", "lid", "7006", "v", "Sunrise Pharmacy");
        // Finishing is the only sign the screen gives that there are no photos.
        await(activity::isFinishing);
    }

    @Test
    public void placePhotosFromBeforeAChangeAreMarkedArchived() {
        Activity activity = open(false, "t", "1", "pid", "5001", "aid", "6001", "v", "ION Orchard");
        await(() -> list(activity).getAdapter() != null);
        assertEquals(4, list(activity).getAdapter().getItemCount());

        RecyclerView list = list(activity);
        // Scrolling creates view holders for positions 2 and 3. Idling the looper then lets
        // pending binding finish before the visibility checks.
        list.scrollToPosition(3);
        await(() -> list.findViewHolderForAdapterPosition(3) != null && list.findViewHolderForAdapterPosition(2) != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.archivedText).getVisibility());
        // Photo 2 carries no archived mark and photo 3 does.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.archivedText).getVisibility());
    }

    @Test
    public void shareSendsTheServedLinkOfTheBusiness() {
        Activity activity = open(true, "t", "2", "cid", "9001", "lid", "7001", "v", "Kopi Corner");
        activity.findViewById(R.id.button_share).performClick();
        // The share intent is started some time after the click, so the test waits until one is
        // recorded.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // The recorded intent is a chooser, and the send intent it wraps is under EXTRA_INTENT.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is passed as the failure message so a mismatch shows it; the link points at the
        // local test server, whose port can vary.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Kopi Corner : http://127.0.0.1:"));
    }
}
