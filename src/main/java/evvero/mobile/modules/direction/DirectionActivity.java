/*
 * Hosts the route summary and saved-routes fragments and keeps the chosen start and end in
 * mStartLocation and mEndLocation, which every callback reads and updates. onCreate reads the
 * extras, asks FavoriteHelper for the country's favourites if none are cached, and opens on the
 * route tab. Each fragment calls its onAttach method and later onSetupLayoutComplete; only then
 * does the activity look up the fragment, so fields holding the fragments stay null until that
 * call. Saving or unsaving a route goes through FavoriteHelper, and favoriteChanged then refreshes
 * the save icon and the saved list.
 */
package evvero.mobile.modules.direction;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import evvero.mobile.R;
import evvero.mobile.core.permission.PermissionManager;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.sd.SDBlackboard;

/**
 * The direction planner. It hosts DirectionRouteSummary (start, end, date, time, a tile per
 * travel mode, saving the route) and, under the "My Saves" tab, DirectionMySaves (the saved
 * routes). Extras: startData and endData (LocationBusinessServiceOutput; a missing start is
 * looked up from the device position), countryCode, vehicle (the mode whose details open at
 * once), menu_visible and only_backbutton (a place or business screen opened it: no tabs), and
 * longitude / latitude (where the map is centred when back leads to it).
 */
public class DirectionActivity extends SDActivity implements
        DirectionRouteSummary.OnDirectionRouteSummaryInteractionListener,
        DirectionMySaves.OnDirectionMySavesInteractionListener {

    /**
     * Null until the summary fragment reports onSetupLayoutComplete; updateSaveIcon and
     * onRequestPermissionsResult check for that.
     */
    private DirectionRouteSummary mRouteSummary;
    /**
     * Null until the saved-routes fragment reports onSetupLayoutComplete, which is why the tab
     * button and reloadMySaves check it.
     */
    private DirectionMySaves mMySaves;
    private View mLayoutRouteSummary, mLayoutMySaves, mLayoutTabs;
    private Button mButtonTabRoute, mButtonTabMySaves;

    private String mCountryCode;
    private String mVehicle;
    /**
     * The current route ends, replaced by showRoute and by the summary's onSetStartEndLocation;
     * saving, unsaving and the save icon always use the pair held here.
     */
    private LocationBusinessServiceOutput mStartLocation, mEndLocation;
    /**
     * Read only by onBackPressed, to centre the map it opens.
     */
    private double mLongitude, mLatitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the style is in the theme before any view is inflated;
        // with force false, attributes the theme already sets are kept.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, /* force */ false);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mCountryCode = intent.getStringExtra("countryCode");
        // Falls back to the shared current country.
        if (mCountryCode == null)
            mCountryCode = SDBlackboard.currentCountryCode;
        mStartLocation = readLocation(intent, "startData");
        mEndLocation = readLocation(intent, "endData");
        mVehicle = intent.getStringExtra("vehicle");
        // Without the extras the map centre defaults to the shared current position.
        mLongitude = intent.getDoubleExtra("longitude", SDBlackboard.currentLongitude);
        mLatitude = intent.getDoubleExtra("latitude", SDBlackboard.currentLatitude);
        // Tabs show only if menu_visible is true (the default) and only_backbutton is false; for
        // example menu_visible true with only_backbutton true hides them.
        boolean showTabs = intent.getBooleanExtra("menu_visible", true) && !intent.getBooleanExtra("only_backbutton", false);

        // Saving and deleting a route change the cached favourites of the country, so they must
        // be loaded before the first tap.
        if (SDBlackboard.favoriteHash.get(mCountryCode) == null)
            FavoriteHelper.loadFavorites(this, mCountryCode);

        setContentView(R.layout.activity_direction);

        mLayoutTabs = findViewById(R.id.layout_direction_tabs);
        mLayoutRouteSummary = findViewById(R.id.layout_route_summary);
        mLayoutMySaves = findViewById(R.id.layout_my_saves);
        mButtonTabRoute = findViewById(R.id.button_tab_route);
        mButtonTabMySaves = findViewById(R.id.button_tab_my_saves);
        ImageButton backButton = findViewById(R.id.BackButtonWhite);

        mLayoutTabs.setVisibility(showTabs ? View.VISIBLE : View.GONE);
        // Opens on the route tab whether or not the tabs are visible.
        showRouteSummary(true);

        mButtonTabRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRouteSummary(true);
            }
        });
        mButtonTabMySaves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRouteSummary(false);
                // Reloads the saved routes each time the tab is opened; before the fragment has
                // set up, the tab only switches layouts.
                if (mMySaves != null)
                    mMySaves.getAllFavorites(DirectionActivity.this);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the on-screen button also leads to the map when
                // nothing is behind this screen.
                onBackPressed();
            }
        });
    }

    /**
     * A parcel rebuilds the fields from hashData; an extra handed over within the process keeps
     * the object as built, and some senders only fill its hashData.
     */
    private static LocationBusinessServiceOutput readLocation(Intent intent, String key) {
        LocationBusinessServiceOutput data = intent.getParcelableExtra(key);
        if (data != null && data.venue == null && data.hashData != null && !data.hashData.isEmpty())
            data.populateData();
        return data;
    }

    /**
     * The button of the tab being shown is disabled: show true shows the route layout, disables
     * the route button and enables the saves button, and false does the reverse.
     */
    private void showRouteSummary(boolean show) {
        mLayoutRouteSummary.setVisibility(show ? View.VISIBLE : View.GONE);
        mLayoutMySaves.setVisibility(show ? View.GONE : View.VISIBLE);
        mButtonTabRoute.setEnabled(!show);
        mButtonTabMySaves.setEnabled(show);
    }

    /**
     * With nothing behind it (opened from a bottom navigation, a deep link or a notification),
     * back leads to the map.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("from_splash_screen", false);
            intent.putExtra("from_another_bottomnavigation", true);
            intent.putExtra("defaultLongitude", mLongitude);
            intent.putExtra("defaultLatitude", mLatitude);
            // The map is started before super.onBackPressed finishes this screen; passing 0, 0
            // turns off the switch animation.
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        super.onBackPressed();
    }

    /**
     * Does nothing before the summary fragment exists; otherwise the icon and the save name both
     * come from FavoriteHelper for the current start and end.
     */
    private void updateSaveIcon() {
        if (mRouteSummary == null)
            return;
        boolean saved = FavoriteHelper.isFavorite(mCountryCode, mStartLocation, mEndLocation);
        mRouteSummary.setSaveIcon(saved, FavoriteHelper.getSaveName(mCountryCode, mStartLocation, mEndLocation));
    }

    private void reloadMySaves() {
        // Skips the reload while the fragment has no view.
        if (mMySaves != null && mMySaves.getView() != null)
            mMySaves.getAllFavorites(this);
    }

    /** Shows a route picked from a saved list and asks for its overview. */
    private void showRoute(LocationBusinessServiceOutput start, LocationBusinessServiceOutput end) {
        mStartLocation = start;
        mEndLocation = end;
        showRouteSummary(true);
        // Needs mRouteSummary set; the saved-routes path checks it before calling this.
        mRouteSummary.setLabelStartEnd(this, start, end);
        mRouteSummary.downloadJourneyOverView();
        updateSaveIcon();
    }

    /**
     * Shared by save and unsave; it refreshes the icon and the list whatever status or error is
     * passed.
     */
    private final FavoriteHelper.FavoriteCallback favoriteChanged = new FavoriteHelper.FavoriteCallback() {
        @Override
        public void onFinished(LocationBusinessServiceOutput data, boolean status, Exception e) {
            updateSaveIcon();
            reloadMySaves();
        }
    };

    @Override
    public DirectionRouteSummary.DirectionRouteSummaryFragmentCallback onAttachDirectionRouteSummaryFragment() {
        return new DirectionRouteSummary.DirectionRouteSummaryFragmentCallback() {
            @Override
            public void onSetupLayoutComplete() {
                mRouteSummary = (DirectionRouteSummary) getSupportFragmentManager().findFragmentById(R.id.fragmentDirectionRouteSummary);
                // initData gets the ends and vehicle from the extras before initEvent wires the
                // fragment's events to this activity.
                mRouteSummary.initData(DirectionActivity.this, mCountryCode, mStartLocation, mEndLocation, mVehicle);
                mRouteSummary.initEvent(DirectionActivity.this);
                // A missing start is taken from the device position, which needs the permission;
                // the answer goes on to the summary (onRequestPermissionsResult).
                boolean noStart = mStartLocation == null || mStartLocation.venue == null || mStartLocation.venue.length() < 1;
                // The permission is asked for only when an end is known, since without one there
                // is no route to plan.
                if (noStart && mEndLocation != null)
                    PermissionManager.isAllowed(DirectionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                updateSaveIcon();
            }

            @Override
            public void onSetStartEndLocation(LocationBusinessServiceOutput start, LocationBusinessServiceOutput end, boolean isFromFavorite) {
                // A pair from a favourite is shown and its overview requested; any other change
                // only updates the stored ends and the save icon.
                if (isFromFavorite) {
                    showRoute(start, end);
                } else {
                    mStartLocation = start;
                    mEndLocation = end;
                    updateSaveIcon();
                }
            }

            @Override
            public void onSaveDirection() {
                // Nothing is saved until both ends are set.
                if (mStartLocation == null || mEndLocation == null)
                    return;
                FavoriteHelper.toggleFavoriteDirection(DirectionActivity.this, mCountryCode, mStartLocation, mEndLocation, favoriteChanged);
            }

            @Override
            public void onUnsaveDirection(long favID) {
                // Unsaving removes by favourite id rather than by start and end.
                FavoriteHelper.toggleFavoriteDirection(DirectionActivity.this, mCountryCode, favID, favoriteChanged);
            }

            @Override
            public void onForceClose() {
                finish();
            }
        };
    }

    @Override
    public DirectionMySaves.DirectionMySavesFragmentCallback onAttachDirectionMySavesFragment() {
        return new DirectionMySaves.DirectionMySavesFragmentCallback() {
            @Override
            public void onSetupLayoutComplete() {
                mMySaves = (DirectionMySaves) getSupportFragmentManager().findFragmentById(R.id.fragmentDirectionMySaves);
                mMySaves.initData(DirectionActivity.this, mCountryCode);
                // The saved list loads as soon as the fragment is set up, not only when its tab is
                // opened.
                mMySaves.getAllFavorites(DirectionActivity.this);
            }

            @Override
            public void onSetStartEndLocation(LocationBusinessServiceOutput startLoc, LocationBusinessServiceOutput endLoc) {
                // A saved route picked before the summary fragment exists is ignored.
                if (mRouteSummary != null)
                    showRoute(startLoc, endLoc);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location request started in onSetupLayoutComplete is answered here and passed on to
        // the summary.
        if (mRouteSummary != null)
            mRouteSummary.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
