/*
 * Opens the bus route screen with a bus number, the stop it was opened from and a country code,
 * then waits for the route list to fill. It then flattens the list's attached rows into one list
 * of strings. A row whose direction heading is visible adds "# " plus that heading. Every row then
 * adds its stop name, with " *" appended when the stop layout's background color is non-zero. The
 * expected list shows two directions, each with both stops, and the opening stop is marked in both
 * directions.
 */
package evvero.mobile.modules.locationdetail.bus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;

/** The bus route screen as a bus arrival row opens it. */
public class BusRouteActivityTest extends ServerTest {

    @Test
    public void showsTheBusStopsDirectionByDirection() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusRouteActivity.class);
        intent.putExtra("bus_number", "7");
        intent.putExtra("bus_stop_id", "B08057");
        intent.putExtra("countryCode", "sg");
        BusRouteActivity screen = Robolectric.buildActivity(BusRouteActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view_bus_route);
        // The rows arrive after setup returns, so the test polls until the adapter has laid out at
        // least one child before it reads any row.
        await(() -> list.getChildCount() > 0);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView heading = row.findViewById(R.id.text_view_bus_route_direction);
            // Only the first row of a direction shows its heading, which is why the expected list
            // interleaves "# ..." entries with the stop names.
            if (heading.getVisibility() == View.VISIBLE) shown.add("# " + heading.getText());
            // The stop the route was opened from is marked.
            ColorDrawable mark = (ColorDrawable) row.findViewById(R.id.layout_bus_route_stop).getBackground();
            // A background color of 0, which is fully transparent, counts as unmarked. Any other
            // color appends " *", so "2. Dhoby Ghaut Stn *" is the stop whose id was passed in the
            // intent.
            shown.add(((TextView) row.findViewById(R.id.text_view_bus_route_stop_name)).getText() + (mark.getColor() != 0 ? " *" : ""));
        }
        assertEquals("Bus 7", ((TextView) screen.findViewById(R.id.TitleBar)).getText().toString());
        assertEquals(List.of("# Bedok Int to Buona Vista Ter", "1. Orchard Stn/Tang Plaza", "2. Dhoby Ghaut Stn *",
                "# Buona Vista Ter to Bedok Int", "1. Dhoby Ghaut Stn *", "2. Orchard Stn/Tang Plaza"), shown);
    }
}
