/*
 * Lets the user pick a route end by typing a search or choosing from the saved list. Typing is
 * debounced on the main-thread handler; the delayed runnable reads the field, and an empty keyword
 * goes back to the saved list instead of searching. Starting a search or showing the saved list
 * aborts any search still running, so only the newest result fills the list. Picking a row ends
 * the screen with RESULT_OK, while the back button returns RESULT_CANCELED.
 */
package evvero.mobile.modules.direction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.gis.GeoPoint;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.favorite.service.DirectionFavoriteListServiceOutput;
import evvero.mobile.modules.search.SearchResultItem;
import evvero.mobile.modules.search.SearchResultItemMid;
import evvero.mobile.modules.search.service.SearchService;
import evvero.mobile.modules.search.service.SearchServiceInput;
import evvero.mobile.modules.search.service.SearchServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

/**
 * Picks the start (extra requestCode 0) or the end (1) of a route in the country given by
 * countryCode. Typing searches places (search/list); with the field empty the saved places and
 * routes are listed. A place is returned as selectedData; a saved route as startData and endData.
 */
public class DirectionFromToActivity extends SDActivity {

    /**
     * Milliseconds to wait after the last edit before searching.
     */
    private static final long SEARCH_DELAY = 200;

    private String mCountryCode;
    private EditText mSearchField;
    private ProgressBar mProgressBar;
    private SdRecyclerViewAdapter mAdapter;
    private SearchService mSearchService;
    /**
     * Bound to the main looper so the delayed search runs on the UI thread and may touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the field when it runs rather than when the edit happened, and trims it, so "
            // " counts as empty.
            search(mSearchField.getText().toString().trim());
        }
    };

    private final SearchResultItem.SearchResultItemListener mItemListener = new SearchResultItem.SearchResultItemListener() {
        @Override
        public void onSearchResultSelected(SearchResultItem item) {
            select(item.searchServiceOutput);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, /* force */ false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction_from_to);

        mCountryCode = getIntent().getStringExtra("countryCode");
        int requestCode = getIntent().getIntExtra("requestCode", 0);

        TextView title = findViewById(R.id.text_view_title);
        title.setText(requestCode == 0 ? R.string.direction_choose_start : R.string.direction_choose_end);
        mSearchField = findViewById(R.id.edit_text_search);
        mProgressBar = findViewById(R.id.progress_search);
        RecyclerView list = findViewById(R.id.recycler_view_search_result);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SdRecyclerViewAdapter();
        list.setAdapter(mAdapter);

        ImageButton back = findViewById(R.id.BackButtonWhite);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels the pending search and restarts the delay; typing "abc" within
                // 200 ms of each key runs one search, for "abc".
                mHandler.removeCallbacks(mSearchRunnable);
                mHandler.postDelayed(mSearchRunnable, SEARCH_DELAY);
            }
        });

        // The saved list is shown before anything is typed.
        showSaved();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending search from starting and aborts one in flight once the screen is going
        // away.
        mHandler.removeCallbacks(mSearchRunnable);
        if (mSearchService != null)
            mSearchService.abort();
        super.onDestroy();
    }

    /**
     * Replaces the whole list; each row's index is the row count before it is added, so 0, 1, 2
     * and so on.
     */
    private void show(List<? extends LocationBusinessServiceOutput> items) {
        List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> rows = new ArrayList<>();
        for (LocationBusinessServiceOutput item : items)
            rows.add(new SearchResultItemMid(item, mItemListener, rows.size(), false));
        mAdapter.dataset = rows;
        mAdapter.notifyDataSetChanged();
    }

    /** The saved places and routes of the country. */
    private void showSaved() {
        if (mSearchService != null) {
            // Aborted and dropped so a late search result cannot replace the saved list.
            mSearchService.abort();
            mSearchService = null;
        }
        mProgressBar.setVisibility(View.GONE);
        List<LocationBusinessServiceOutput> saved = new ArrayList<>();
        List<FavoriteHelper.FavoriteData> favorites = FavoriteHelper.getFavorites(mCountryCode);
        if (favorites != null) {
            for (FavoriteHelper.FavoriteData favorite : favorites) {
                // Entries with typeID 3 are kept without a position check, since select rebuilds
                // them from their own start and end; any other entry needs a valid position.
                if (favorite.data != null && (favorite.data.typeID == 3 || GeoPoint.isValid(favorite.data.longitude, favorite.data.latitude)))
                    saved.add(favorite.data);
            }
        }
        show(saved);
    }

    private void search(String keyword) {
        // An empty keyword shows the saved list instead of calling the service.
        if (keyword.length() == 0) {
            showSaved();
            return;
        }
        // Only one search runs at a time; the older one is aborted.
        if (mSearchService != null)
            mSearchService.abort();
        mProgressBar.setVisibility(View.VISIBLE);
        mSearchService = new SearchService(new SearchServiceInput(mCountryCode, keyword, false)) {
            @Override
            public void onSuccess(SDHttpServiceOutput<SearchServiceOutput> output) {
                super.onSuccess(output);
                mProgressBar.setVisibility(View.GONE);
                // Only results with a position can start or end a route (bus services have none).
                List<SearchServiceOutput> places = new ArrayList<>();
                for (SearchServiceOutput item : output.childs) {
                    if (GeoPoint.isValid(item.longitude, item.latitude))
                        places.add(item);
                }
                show(places);
            }

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
                // On failure only the spinner is hidden; the rows shown before stay.
                mProgressBar.setVisibility(View.GONE);
            }
        };
        mSearchService.executeAsync();
    }

    private void select(LocationBusinessServiceOutput item) {
        Intent result = new Intent();
        // A typeID 3 entry is a saved route and is split into two ends; anything else is returned
        // as the single picked place.
        if (item.typeID == 3) {
            DirectionFavoriteListServiceOutput route = new DirectionFavoriteListServiceOutput(item.hashData);
            result.putExtra("startData", (Parcelable) point(route.startPlaceId, route.startAddressId, route.startVenue, route.startAddress,
                    route.startLongitude, route.startLatitude));
            result.putExtra("endData", (Parcelable) point(route.endPlaceId, route.endAddressId, route.endVenue, route.endAddress,
                    route.endLongitude, route.endLatitude));
        } else {
            result.putExtra("selectedData", (Parcelable) item);
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Builds an end from hashData keys and then calls populateData so its fields are filled from
     * them; "v", "x" and "y" carry the venue, longitude and latitude, as they do for Carpark.
     */
    private static LocationBusinessServiceOutput point(int placeID, int addressID, String venue, String address, double longitude, double latitude) {
        LocationBusinessServiceOutput point = new LocationBusinessServiceOutput();
        point.hashData.put("t", "1");
        point.hashData.put("pid", String.valueOf(placeID));
        point.hashData.put("aid", String.valueOf(addressID));
        point.hashData.put("v", venue);
        point.hashData.put("a", address);
        point.hashData.put("x", String.valueOf(longitude));
        point.hashData.put("y", String.valueOf(latitude));
        point.populateData();
        return point;
    }
}
