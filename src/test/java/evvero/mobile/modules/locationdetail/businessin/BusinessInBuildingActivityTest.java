/*
 * Opens the all-businesses screen with the extras the building screen sends: country code, place
 * and address ids, and venue. It then reads business names back from the rows of the content list.
 * The tall screen qualifier keeps every row attached, so the helpers can see the whole list. The
 * tests cover the listing and its first row's promo, the text filter, the restored list after the
 * activity is recreated, and the row buttons for calling and opening a business.
 */
package evvero.mobile.modules.locationdetail.businessin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.Places;

/** All the businesses in a building, as the building screen's "View All" opens it. */
@Config(qualifiers = "w411dp-h1600dp") // tall enough to show every row
public class BusinessInBuildingActivityTest extends ServerTest {
    /**
     * Kept so tearDown can end whichever activity the controller holds last, including one built
     * again by recreate.
     */
    private ActivityController<BusinessInBuildingActivity> screen;

    @Before
    public void setUp() throws Exception {
        Places.appState();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        Places.closeWorkManager();
    }

    private BusinessInBuildingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessInBuildingActivity.class);
        intent.putExtra("countryCode", "sg");
        intent.putExtra("placeID", 5001);
        intent.putExtra("addressID", 6001);
        intent.putExtra("venue", "ION Orchard");
        // The extras match those the View All click is asserted to send in the building screen
        // test.
        screen = Robolectric.buildActivity(BusinessInBuildingActivity.class, intent).setup();
        return screen.get();
    }

    /** The business names listed, in order. */
    private static List<String> names(BusinessInBuildingActivity all) {
        RecyclerView list = all.findViewById(R.id.business_in_building_recyclerViewContent);
        List<String> names = new ArrayList<>();
        // The list's tab page comes once the building's categories have loaded.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.TitleLabel);
            // Children without a TitleLabel are skipped, so only business rows count.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The first row's "booked" promo. */
    private static View promo(BusinessInBuildingActivity all) {
        RecyclerView list = all.findViewById(R.id.business_in_building_recyclerViewContent);
        // Always reads position 0, whatever business that row holds now. After filtering it holds
        // the clinic, which is how the filter test can check that the promo is gone.
        return list.getChildAt(0).findViewById(R.id.KlookPromoLayout);
    }

    @Test
    public void listsTheBuildingsBusinessesAndFiltersThem() {
        BusinessInBuildingActivity all = open();
        // Both rows must be bound before the order and the promo are checked.
        await(() -> names(all).size() == 2);
        assertEquals(List.of("Kopi Corner", "Orchard Family Clinic"), names(all));
        assertEquals("120 Booked", ((TextView) promo(all).findViewById(R.id.KlookPromoText)).getText().toString());
        assertEquals(View.VISIBLE, promo(all).getVisibility());

        // the clinic, with no label, takes Kopi Corner's row and none of its promo
        ((EditText) all.findViewById(R.id.business_filter)).setText("clinic");
        // The filter's work is posted to the main looper; idling runs it before the rows are read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Orchard Family Clinic"), names(all));
        // The reused row view must hide the promo when the clinic is bound, rather than keep it
        // from the business shown there before.
        assertEquals(View.GONE, promo(all).getVisibility());

        // Turned, the screen lists them again from the restored page.
        BusinessInBuildingActivity turned = screen.recreate().get();
        // The check only needs the clinic to be listed again; it does not compare the whole list.
        await(() -> names(turned).contains("Orchard Family Clinic"));
    }

    @Test
    public void rowButtonsCallAndOpenTheBusiness() {
        BusinessInBuildingActivity all = open();
        await(() -> names(all).size() == 2);
        // Position 0 holds the first business of the two-name order asserted above.
        View kopiCorner = ((RecyclerView) all.findViewById(R.id.business_in_building_recyclerViewContent)).getChildAt(0);

        // The row's call button dials the business's own number, not the building's.
        kopiCorner.findViewById(R.id.imageButtonCall).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6238 0001", dial.getData().toString());

        // Tapping the row background opens the business detail screen with the row's record as the
        // "data" extra.
        kopiCorner.findViewById(R.id.BackgroundLayout).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BusinessDetailActivityV3.class.getName(), detail.getComponent().getClassName());
        assertEquals("Kopi Corner", detail.<LocationBusinessServiceOutput>getParcelableExtra("data").venue);
    }
}
