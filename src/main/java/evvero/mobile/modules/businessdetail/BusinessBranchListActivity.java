/*
 * Lists the outlets of the company in the "data" extra, asking BusinessBranchService for them once
 * and filling a two-line SimpleAdapter from the answer. The service is kept in mService only while
 * it runs. Both callbacks clear it, and onDestroy aborts it if it is still pending.
 */
package evvero.mobile.modules.businessdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.businessdetail.service.BusinessBranchService;
import evvero.mobile.modules.businessdetail.service.BusinessBranchServiceInput;
import evvero.mobile.modules.businessdetail.service.BusinessBranchServiceOutput;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

/**
 * The outlets of the company of "data", nearest first: each row gives the outlet's building and
 * address, marked when the business's offer is available there. A tap opens that outlet's
 * business detail.
 */
public class BusinessBranchListActivity extends SDActivity {

    /**
     * This list and mRows are parallel, filled together in onSuccess, so a tapped row's position
     * indexes its branch here.
     */
    private final ArrayList<BusinessBranchServiceOutput> mBranches = new ArrayList<>();
    private final ArrayList<HashMap<String, String>> mRows = new ArrayList<>();
    private BusinessBranchService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme style is applied before super.onCreate, so it is in place before the activity
        // inflates any views.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_simple_list);

        findViewById(R.id.BackButtonWhite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These are final because the anonymous service callbacks below use them.
        final View loading = findViewById(R.id.LoadingIndicator);
        final TextView empty = findViewById(R.id.textViewEmpty);
        ListView list = findViewById(R.id.ListView);
        final SimpleAdapter adapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SDActivityHelper.startBusinessDetailActivity(BusinessBranchListActivity.this, mBranches.get(position));
            }
        });

        LocationBusinessServiceOutput data = getIntent().getParcelableExtra("data");
        if (data == null) {
            // Without the business there is nothing to request, so the screen closes at once. The
            // return skips starting the service.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.TitleBar)).setText(data.venue);

        // Limit 0 asks for every outlet.
        BusinessBranchServiceInput input = new BusinessBranchServiceInput(data.countryCode, data.companyID, 0, 0, data.promoId);
        mService = new BusinessBranchService(input) {
            @Override
            public void onSuccess(SDHttpServiceOutput<BusinessBranchServiceOutput> output) {
                // Clearing the field tells onDestroy that no request remains to abort.
                mService = null;
                loading.setVisibility(View.GONE);
                for (BusinessBranchServiceOutput branch : output.childs) {
                    HashMap<String, String> row = new HashMap<>();
                    // A branch without a place name is titled with its venue.
                    String title = branch.placeName != null ? branch.placeName : branch.venue;
                    row.put("title", branch.isOfferAvailable ? title + " (offer available)" : title);
                    // The unit number, when present, is put before the address, for example
                    // "#01-02 " followed by the address.
                    row.put("detail", branch.unitNo != null ? branch.unitNo + " " + branch.address : branch.address);
                    mBranches.add(branch);
                    mRows.add(row);
                }
                if (mRows.isEmpty()) {
                    empty.setText("No outlets found");
                    empty.setVisibility(View.VISIBLE);
                }
                // The rows were added directly to the list the adapter wraps, so it must be told
                // to refresh.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(Exception e) {
                mService = null;
                loading.setVisibility(View.GONE);
                empty.setText("The outlets could not be loaded");
                empty.setVisibility(View.VISIBLE);
            }
        };
        mService.executeAsync();
    }

    @Override
    protected void onDestroy() {
        if (mService != null) {
            // Stops a request still running when the screen closes, so its callbacks do not touch
            // this finished activity.
            mService.abort();
            mService = null;
        }
        super.onDestroy();
    }
}
