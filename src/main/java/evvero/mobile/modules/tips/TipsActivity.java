/*
 * Loads up to LIMIT tips for the place or business passed in the intent, and lists each one as a
 * two-line row: author and date on top, message below. The rows are kept in mRows, which the
 * SimpleAdapter reads directly. The service callbacks fill mRows, hide the loading view, set the
 * empty-state text when needed and notify the adapter. Leaving the screen aborts a request still
 * running.
 */
package evvero.mobile.modules.tips;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import evvero.mobile.R;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.tips.service.TipsService;
import evvero.mobile.modules.tips.service.TipsServiceInput;
import evvero.mobile.modules.tips.service.TipsServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

/**
 * The tips (reviews) of the place or business in "data", newest first: a business's tips are
 * kept under type 2 and "companyID_locationID", a place's under type 1 and "placeID_addressID".
 */
public class TipsActivity extends SDActivity {

    /**
     * Only the first page is requested, from offset 0, so at most 50 tips appear.
     */
    private static final int LIMIT = 50;

    /**
     * This list is the one the adapter displays, so rows added to it show only after
     * notifyDataSetChanged.
     */
    private final ArrayList<HashMap<String, String>> mRows = new ArrayList<>();
    private TipsService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView, so the layout is inflated with this
        // style.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_simple_list);

        findViewById(R.id.BackButtonWhite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final View loading = findViewById(R.id.LoadingIndicator);
        final TextView empty = findViewById(R.id.textViewEmpty);
        ListView list = findViewById(R.id.ListView);
        // The row keys "title" and "detail" map to the two text views of the built-in two-line
        // item.
        final SimpleAdapter adapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);

        LocationBusinessServiceOutput data = getIntent().getParcelableExtra("data");
        // Without data the screen has nothing to show and closes before any request starts.
        if (data == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.TitleBar)).setText(data.venue);

        // Any type other than 2 is sent as a place. For example, companyID 12 with locationID 3
        // gives the key "12_3".
        TipsServiceInput input = data.type == 2
                ? new TipsServiceInput(data.countryCode, 2, data.companyID + "_" + data.locationID, 0, LIMIT)
                : new TipsServiceInput(data.countryCode, 1, data.placeID + "_" + data.addressID, 0, LIMIT);
        mService = new TipsService(input) {
            @Override
            public void onSuccess(SDHttpServiceOutput<TipsServiceOutput> output) {
                // Clearing the field stops onDestroy from aborting a request that has already
                // finished.
                mService = null;
                loading.setVisibility(View.GONE);
                for (TipsServiceOutput tip : output.childs) {
                    HashMap<String, String> row = new HashMap<>();
                    // For example, "Ana, 2 days ago" becomes just "Ana" when the tip has no date.
                    row.put("title", tip.dateTime != null ? tip.userName + ", " + tip.dateTime : tip.userName);
                    row.put("detail", tip.message);
                    mRows.add(row);
                }
                // The empty text appears only when the response held no tips.
                if (mRows.isEmpty()) {
                    empty.setText("No reviews yet");
                    empty.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(Exception e) {
                // The loading view is hidden on failure too, and the message takes its place.
                mService = null;
                loading.setVisibility(View.GONE);
                empty.setText("The reviews could not be loaded");
                empty.setVisibility(View.VISIBLE);
            }
        };
        mService.executeAsync();
    }

    @Override
    protected void onDestroy() {
        // Cancels a request still running so its callback cannot touch this destroyed screen's
        // views.
        if (mService != null) {
            mService.abort();
            mService = null;
        }
        super.onDestroy();
    }
}
