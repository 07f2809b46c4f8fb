/*
 * Shows the stops of one bus service. onCreate reads the extras, sets the title and the optional
 * detail text, and builds the list, then downloadRoute starts an asynchronous fetch. On success
 * each returned stop becomes a BusRouteStopCell, in server order. The first stop of each new
 * direction gets a heading, and the stop whose id matches the "bus_stop_id" extra is marked.
 * mService holds the running request so onDestroy can abort it, and both callbacks clear it.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.locationdetail.bus.service.BusRoutesService;
import evvero.mobile.modules.locationdetail.bus.service.BusRoutesServiceInput;
import evvero.mobile.modules.locationdetail.bus.service.BusRoutesServiceOutput;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.service.SDHttpServiceOutput;

/**
 * The stops of one bus service, direction by direction, from the bus routes service. Extras:
 * "bus_number" (required), "bus_route_name" and "bus_detail" (title and text above the list, from
 * the search), "bus_stop_id" ("B" and the stop code: that stop is marked) and "countryCode".
 */
public class BusRouteActivity extends SDActivity {

    private SdRecyclerViewAdapter mAdapter;
    private ProgressBar mProgressBar;
    private TextView mEmptyText;
    private BusRoutesService mService;
    private String mBusStopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route);

        String busNumber = getIntent().getStringExtra("bus_number");
        String routeName = getIntent().getStringExtra("bus_route_name");
        String detail = getIntent().getStringExtra("bus_detail");
        String countryCode = getIntent().getStringExtra("countryCode");
        mBusStopId = getIntent().getStringExtra("bus_stop_id");
        // Without a "countryCode" extra, the country currently selected in SDBlackboard is used.
        if (countryCode == null) countryCode = SDBlackboard.currentCountryCode;

        findViewById(R.id.BackButtonWhite).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.TitleBar)).setText(routeName != null ? routeName : getString(R.string.bus_route_title, busNumber));
        TextView detailText = findViewById(R.id.text_view_bus_route_detail);
        // A missing or empty detail hides the view instead of leaving a blank line above the list.
        if (detail != null && detail.length() > 0)
            detailText.setText(detail);
        else
            detailText.setVisibility(View.GONE);

        mProgressBar = findViewById(R.id.progress_bar_bus_route);
        mEmptyText = findViewById(R.id.text_view_bus_route_empty);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_bus_route);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SdRecyclerViewAdapter(recyclerView);
        recyclerView.setAdapter(mAdapter);

        // The request starts only after the views exist, because its callbacks write to
        // mProgressBar, mEmptyText and mAdapter.
        downloadRoute(countryCode, busNumber);
    }

    private void downloadRoute(String countryCode, String busNumber) {
        // The service is subclassed in place so its callbacks can reach this activity's views;
        // keeping it in mService lets onDestroy abort it.
        mService = new BusRoutesService(new BusRoutesServiceInput(countryCode, busNumber)) {
            @Override
            public void onSuccess(SDHttpServiceOutput<BusRoutesServiceOutput> output) {
                // Cleared first, so onDestroy does not abort a request that has already finished.
                mService = null;
                mProgressBar.setVisibility(View.GONE);
                // The heading rule, traced. Starting at 0, a first stop with direction 1 (the
                // parse default) gets a heading, provided its routeFrom is set. After that, a stop
                // gets one only when its direction differs from the stop before it. Directions 1,
                // 1, 2, 2 give headings on the first and third stops.
                int direction = 0;
                for (BusRoutesServiceOutput stop : output.childs) {
                    // A direction's first stop carries its heading.
                    String heading = stop.direction != direction && stop.routeFrom != null
                            ? getString(R.string.bus_route_direction, stop.routeFrom, stop.routeTo) : null;
                    direction = stop.direction;
                    // A stop is marked when its id equals the "bus_stop_id" extra, ignoring case.
                    // Without that extra no stop is marked.
                    mAdapter.add(new BusRouteStopCell(stop, heading, mBusStopId != null && mBusStopId.equalsIgnoreCase(stop.busStopId)));
                }
                // The list is refreshed once, after all cells are added, not per cell.
                mAdapter.notifyDataSetChanged();
                // The empty text shows only when the server returned no stops at all.
                mEmptyText.setVisibility(output.childs.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(Exception exception) {
                mService = null;
                mProgressBar.setVisibility(View.GONE);
                // On failure the empty text takes the place of the list.
                mEmptyText.setVisibility(View.VISIBLE);
            }
        };
        mService.executeAsync();
    }

    @Override
    protected void onDestroy() {
        // Aborts a request still running when the screen closes. mService is already null once
        // either callback has run.
        if (mService != null) mService.abort();
        super.onDestroy();
    }
}
