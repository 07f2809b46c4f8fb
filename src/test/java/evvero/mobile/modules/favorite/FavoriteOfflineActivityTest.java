/*
 * Tests the saved-places screen with one business saved before each test through
 * FavoriteHelperTest's helpers, and closes the database after each test. firstRow opens the screen
 * for "sg", waits for the single row, checks that the business box counts 1 and the place box
 * counts 0, then clears the recorded started activities. The tests check the row's title, the
 * detail screen it opens, and how the call button depends on the CALL_PHONE permission.
 */
package evvero.mobile.modules.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

/** The saved-places screen: counted boxes by type, the selected type's rows, and what a row opens or calls. */
public class FavoriteOfflineActivityTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void aSavedBusiness() throws Exception {
        FavoriteHelperTest.restart();
        FavoriteHelperTest.save(9001, 7001, "Kopi Corner", "Morning coffee");
        await(() -> FavoriteHelper.isFavorite("sg", FavoriteHelperTest.business(9001)));
    }

    @After
    public void closeTheDatabase() throws Exception {
        FavoriteHelperTest.forget();
    }

    private View firstRow() {
        Intent intent = new Intent(app, FavoriteOfflineActivity.class).putExtra("countryCode", "sg");
        Activity saved = Robolectric.buildActivity(FavoriteOfflineActivity.class, intent).setup().get();
        RecyclerView list = saved.findViewById(R.id.recycler_view_favorite);
        await(() -> list.getChildCount() == 1);
        assertEquals("1", count(saved, R.id.layout_box_button_business));
        assertEquals("0", count(saved, R.id.layout_box_button_place));
        // After the clear, getNextStartedActivity returns only what the row starts, not an intent
        // recorded earlier in the test.
        shadowOf(app).clearNextStartedActivities();
        return list.getChildAt(0);
    }

    private static String count(Activity saved, int box) {
        // Each box holds its own textViewCount, so the lookup is limited to the given box.
        return ((TextView) saved.findViewById(box).findViewById(R.id.textViewCount)).getText().toString();
    }

    @Test
    public void countsTheSavedBusinessesAndOpensOne() {
        View row = firstRow();
        assertEquals("Morning coffee", ((TextView) row.findViewById(R.id.TitleLabel)).getText().toString());

        row.findViewById(R.id.BackgroundLayout).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BusinessDetailActivityV3.class.getName(), detail.getComponent().getClassName());
        // The business goes to the detail screen under "data"; 9001 is the company saved in setup.
        assertEquals(9001, ((LocationBusinessServiceOutput) detail.getParcelableExtra("data")).companyID);
    }

    @Test
    public void callButtonDialsUnlessCallingIsAllowed() {
        View call = firstRow().findViewById(R.id.imageButtonCall);
        call.performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        // Without CALL_PHONE the button falls back to ACTION_DIAL, which opens the dialer and
        // needs no permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6238 0001", dial.getData().toString());

        // With the permission granted, the same button places the call directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());
    }
}
