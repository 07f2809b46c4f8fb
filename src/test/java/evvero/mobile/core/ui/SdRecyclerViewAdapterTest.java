/*
 * Binds a TaxiStandExpandable row through SdRecyclerViewAdapterExpandable into a RecyclerView and
 * checks the counts its cell shows once the row's request is answered. A JDK HttpServer on a free
 * local port answers every /api/ path with one fixed XML dataset. URLFactory is pointed at this
 * server before the row is built. The test runs the main looper until the bound cell shows the
 * ts_count value, then checks the label built from taxi_range.
 */
package evvero.mobile.core.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.TaxiStandExpandable;
import evvero.mobile.service.URLFactory;

/** Binds a cell, with its layout, through the expandable adapter into a RecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class SdRecyclerViewAdapterTest {

    @Test
    public void taxiStandCellShowsTheServedCounts() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> {
            // ts_count 4 is the value the wait below looks for in taxi_available. Of taxi_range
            // 50,200, only the first number appears in the label asserted at the end, as "50m".
            byte[] bytes = ("<dataset total=\"1\"><data><ts_count>4</ts_count><tn_count>9</tn_count>"
                    + "<taxi_range>50,200</taxi_range></data></dataset>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            URLFactory.setServer("http://127.0.0.1:" + server.getAddress().getPort());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setTheme(R.style.AppTheme);
            LocationBusinessServiceOutput place = new LocationBusinessServiceOutput();
            place.countryCode = "sg";
            // The server answers any /api/ path the same way, so these values only need to be ones
            // the row accepts.
            place.placeID = 5010;
            List<SdRecyclerExpandableViewItemInterface<? extends SdRecyclerViewAdapterExpandable.ViewHolder>> rows = new ArrayList<>();
            rows.add(new TaxiStandExpandable(activity, place));
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(new SdRecyclerViewAdapterExpandable(rows));
            FrameLayout root = new FrameLayout(activity);
            // A fixed 480x800 size gives the list room to lay out its one child, which the wait
            // below looks up.
            root.addView(list, new FrameLayout.LayoutParams(480, 800));
            activity.setContentView(root);

            // Waits until a child exists and its taxi_available text equals "4", failing after
            // twenty seconds.
            ServerTest.await(() -> list.getChildCount() > 0 && "4".contentEquals(
                    ((TextView) list.getChildAt(0).findViewById(R.id.taxi_available)).getText()));

            assertEquals(1, list.getChildCount());
            TextView text = list.getChildAt(0).findViewById(R.id.taxi_available_text);
            assertEquals("Taxi Available (50m)", text.getText().toString());
        } finally {
            // Stops at once, inside finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
