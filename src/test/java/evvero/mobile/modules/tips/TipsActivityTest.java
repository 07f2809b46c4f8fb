/*
 * Opens the reviews list of a business as SDActivityHelper starts it and checks the order of the
 * reviews the data server returns. The business is filled through hashData and then populateData.
 * The started intent is taken from the application's shadow, and TipsActivity is built from it
 * before its list is polled.
 */
package evvero.mobile.modules.tips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

/** The reviews of a business, as its reviews cell opens them. */
public class TipsActivityTest extends ServerTest {

    @Test
    public void listsTheReviewsOfTheBusinessNewestFirst() {
        LocationBusinessServiceOutput business = new LocationBusinessServiceOutput();
        business.hashData.put("t", "2");
        business.hashData.put("cid", "9001");
        business.hashData.put("lid", "7001");
        business.hashData.put("country", "sg");
        business.hashData.put("v", "Kopi Corner");
        // populateData runs after all five keys are put, so it sees the full set.
        business.populateData();
        SDActivityHelper.startActivityTips(Robolectric.buildActivity(Activity.class).setup().get(), business);
        // The started intent is read from the application's shadow rather than the caller's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity tips = Robolectric.buildActivity(TipsActivity.class, intent).setup().get();

        ListView list = tips.findViewById(R.id.ListView);
        // Reviews arrive after setup, so the test waits for exactly two adapter items; item 0 must
        // be the newer review, as the test's name expects newest first.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Busy at lunch so go early.", ((Map<?, ?>) list.getAdapter().getItem(0)).get("detail"));
        assertEquals("Great kopi and kaya toast.", ((Map<?, ?>) list.getAdapter().getItem(1)).get("detail"));
    }
}
