package evvero.mobile.modules.locationdetail.businessin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.locationdetail.Places;

/** The building screen as the place card opens it for ION Orchard. */
public class BusinessInActivityV2Test extends ServerTest {
    private ActivityController<BusinessInActivityV2> screen;

    @Before
    public void setUp() throws Exception {
        Places.appState();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        Places.closeWorkManager();
    }

    private BusinessInActivityV2 open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessInActivityV2.class);
        intent.putExtra("data", (Parcelable) Places.ionOrchard());
        screen = Robolectric.buildActivity(BusinessInActivityV2.class, intent).setup();
        return screen.get();
    }

    @Test
    public void listsTheBuildingsBusinessesAndOpensThemAll() {
        BusinessInActivityV2 building = open();
        TextView viewAll = building.findViewById(R.id.CellBusinessInViewAll);
        await(() -> viewAll.isShown());

        assertEquals(List.of("Businesses in This Building"), Places.texts(building.findViewById(R.id.recyclerViewExpandable)));
        assertEquals("View All Businesses in ION Orchard", viewAll.getText().toString());
        assertEquals("Orchard, Shopping Centre", ((TextView) building.findViewById(R.id.textview_subTitle)).getText().toString());

        viewAll.performClick();
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BusinessInBuildingActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(5001, all.getIntExtra("placeID", 0));
        assertEquals(6001, all.getIntExtra("addressID", 0));
        assertEquals("ION Orchard", all.getStringExtra("venue"));
    }

    @Test
    public void callInTheHeaderDialsTheBuilding() {
        open().findViewById(R.id.button_tips).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6238 8228", dial.getData().toString());
    }
}
