/*
 * Hosts the main map. onCreate wires up the map and its POI layer, the search, place-card and
 * traffic fragments, the side menu and the bottom banner, then hands the launching intent to
 * handleIntent, which onNewIntent also calls for later intents. The fragments report back through
 * the callback objects returned from the onAttach methods, and the activity turns their requests
 * into pins, card heights or other screens. A place is shown either as a card (showPlace) or as a
 * titled pin (showPin); clearPlaces removes both. onBackPressed closes the topmost layer first.
 */
package evvero.mobile.modules.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.Action;
import evvero.mobile.gis.GeoPoint;
import evvero.mobile.gis.GeoSense;
import evvero.mobile.gis.maps.MapView;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.businessdirectory.BusinessDirectoryActivity;
import evvero.mobile.modules.businessdirectory.BusinessInfoDirectoryActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.map.layers.BusTimingNotificationListActivity;
import evvero.mobile.modules.map.layers.POICategoryActivity;
import evvero.mobile.modules.map.layers.POILayer;
import evvero.mobile.modules.map.layers.POILayerCategoryData;
import evvero.mobile.modules.map.layers.POILayerServiceOutput;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.modules.search.SearchFragment;
import evvero.mobile.modules.search.SearchHistoryTabItem;
import evvero.mobile.modules.trafficcamera.TrafficCameraFragment;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SDMapMenuItemProvider;
import evvero.mobile.sd.SDMapSideMenuLayout;
import evvero.mobile.sd.SdMob;

/**
 * The main map screen: the map with its POI layer (its category picker behind a button), the
 * search bar and panel (SearchFragment, with the bottom navigation), the place card
 * (MapInfoFragment), the side menu, the traffic cameras opened in place, and the bottom banner.
 *
 * Extras: "EXIT" closes it; "countryCode" changes the country; "searchFocus" with "selectedTab"
 * opens the search panel on that tab; "data" (a place) shows its card, or, without "data" or
 * where "pinActivityClass" names a screen, "pinLongitude"/"pinLatitude" show a pin titled
 * "pinTitle" whose tap opens that screen with "data" and the map's "countryCode" (Object.class:
 * nothing); "isFromLink" with "stringUri" shows the place the link's parameters describe;
 * "from_another_bottomnavigation" centres the map on "defaultLongitude" / "defaultLatitude"; "bus_notif_data" lists the stops of
 * the bus arrival notifications.
 */
public class MapActivity extends SDActivity implements SearchFragment.OnSearchFragmentInteractionListener,
        MapInfoFragment.OnMapInfoFragmentInteractionListener,
        TrafficCameraFragment.OnTrafficCameraFragmentInteractionListener {

    private MapView mMapView;
    private POILayer mPOILayer;
    private SearchFragment mSearchFragment;
    private MapInfoFragment mInfoFragment;
    private View mInfoLayout;
    private TextView mPinTitle;
    private SDMapSideMenuLayout mSideMenu;
    private View mSideMenuBlocker;
    private View mTrafficLayout;
    private TrafficCameraFragment mTrafficFragment;
    private AdService mBottomBanner;
    /**
     * The screen the pin title opens, from the "pinActivityClass" extra; replaced on every handled
     * intent.
     */
    private Class<?> mPinActivityClass;
    /**
     * The place handed to that screen as "data"; it may be null.
     */
    private LocationBusinessServiceOutput mPinData;

    /** POICategoryActivity's choice: the POI layer shows the places of that category. */
    private final BroadcastReceiver mPOIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The chosen category id arrives in the "selected_cat_id" extra of the "poi_broadcast"
            // broadcast.
            mPOILayer.changePOILayerCategory(intent.getStringExtra("selected_cat_id"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate and setContentView, so it is in force for
        // every view inflated below.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        // Loaded before setContentView inflates the layout's fragments.
        SDMapMenuItemProvider.loadSearchHistory();
        setContentView(R.layout.activity_map);

        mMapView = findViewById(R.id.MapView);
        mPOILayer = new POILayer(this) {
            @Override
            protected void onPOIIconClicked(POILayerServiceOutput clickedPOIIcon) {
                // After the layer's own handling, a tapped POI opens the place card, built from
                // the POI's record data.
                super.onPOIIconClicked(clickedPOIIcon);
                showPlace(new LocationBusinessServiceOutput(clickedPOIIcon.hashData));
            }
        };
        mMapView.addLayer(mPOILayer);
        findViewById(R.id.buttonPOICategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPOICategories();
            }
        });
        // The flag form of registerReceiver exists from API 33. As a non-exported receiver it only
        // gets broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mPOIReceiver, new IntentFilter("poi_broadcast"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mPOIReceiver, new IntentFilter("poi_broadcast"));

        // These fragments are declared in the layout, so they exist once setContentView has
        // returned.
        mSearchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentSearch);
        mInfoFragment = (MapInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMapInfo);
        mInfoLayout = findViewById(R.id.layout_map_info);
        mPinTitle = findViewById(R.id.pin_title);
        mTrafficLayout = findViewById(R.id.layout_traffic);
        // After a re-creation the fragment manager has restored an open traffic panel.
        mTrafficFragment = (TrafficCameraFragment) getSupportFragmentManager().findFragmentById(R.id.layout_traffic);

        mSideMenu = findViewById(R.id.side_menu);
        mSideMenuBlocker = findViewById(R.id.side_menu_blocker);
        mSideMenu.setOnSlideOpen(new Action() {
            @Override
            public void execute() {
                // While the menu is open, a blocker view covers the screen and the search fragment
                // is told.
                mSideMenuBlocker.setVisibility(View.VISIBLE);
                mSearchFragment.onSideMenuOpen();
            }
        });
        mSideMenu.setOnSlideClose(new Action() {
            @Override
            public void execute() {
                mSideMenuBlocker.setVisibility(View.GONE);
                mSearchFragment.onSideMenuClose();
            }
        });
        mSideMenuBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the blocker go to the menu and are consumed, so the views under it
                // get none while the menu is open.
                mSideMenu.touchExecutor(event);
                return true;
            }
        });

        mPinTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a named screen is started. It receives the pin's place as "data" and the
                // current country.
                if (pinOpensScreen())
                    startActivity(new Intent(MapActivity.this, mPinActivityClass).putExtra("data", (Parcelable) mPinData)
                            .putExtra("countryCode", SDBlackboard.currentCountryCode));
            }
        });

        // Built here, loaded in onResume and paused in onPause and when the search fragment asks.
        mBottomBanner = new AdService(this, true,
                SdMob.ad_bnr_main_map.id, AdSize.BANNER, (ViewGroup) findViewById(R.id.view_map_sdmob),
                SdMob.ad_manager_map_bottom.id, AdSize.BANNER, (ViewGroup) findViewById(R.id.view_map_adx),
                AdService.admob_order, AdService.adx_order, AdService.admob_order);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest intent rather than the launching
        // one.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the bottom banner afresh, also the first time.
        mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        mBottomBanner.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered keeps the destroyed
        // activity in memory.
        unregisterReceiver(mPOIReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time, in this order: the side menu, the traffic panel, the
        // search results, then the card. When the card's pop-up layout is not showing, Back only
        // collapses the card; when it is showing, Back closes it.
        if (mSideMenu.getIsMenuOpen())
            mSideMenu.slideClose();
        else if (mTrafficLayout.getVisibility() == View.VISIBLE)
            closeTraffic();
        else if (mSearchFragment.isSearchResultVisible())
            closeSearchFragment();
        else if (mInfoLayout.getVisibility() == View.VISIBLE && mInfoFragment.mPopUpLayout.getVisibility() != View.VISIBLE)
            mInfoFragment.requestCollapse();
        else if (mInfoLayout.getVisibility() == View.VISIBLE)
            closeInfo();
        else
            super.onBackPressed();
    }

    private void handleIntent(Intent intent) {
        // EXIT finishes the screen before any other extra is read.
        if (intent.getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        String countryCode = intent.getStringExtra("countryCode");
        // The country changes only when the extra differs, ignoring case, from the current one.
        if (countryCode != null && !countryCode.equalsIgnoreCase(SDBlackboard.currentCountryCode))
            mSearchFragment.changeCountry(countryCode);

        if (intent.getBooleanExtra("from_another_bottomnavigation", false)) {
            // Missing coordinates default to the current position kept in SDBlackboard.
            mMapView.setCenter(intent.getDoubleExtra("defaultLongitude", SDBlackboard.currentLongitude),
                    intent.getDoubleExtra("defaultLatitude", SDBlackboard.currentLatitude));
        }

        LocationBusinessServiceOutput data = intent.getParcelableExtra("data");
        // A link's parameters are used only when no "data" place was passed.
        if (data == null && intent.getBooleanExtra("isFromLink", false))
            data = linkData(intent.getStringExtra("stringUri"));
        // Missing pin coordinates read as 0, and GeoPoint.isValid then judges them.
        double pinLongitude = intent.getDoubleExtra("pinLongitude", 0);
        double pinLatitude = intent.getDoubleExtra("pinLatitude", 0);
        // Absent gives null, which makes pinOpensScreen false.
        mPinActivityClass = (Class<?>) intent.getSerializableExtra("pinActivityClass");
        mPinData = data;
        // The card wins unless a screen was named and the pin is valid. Data with Object.class
        // shows the card. Data with an Activity class and valid pin coordinates shows the titled
        // pin, whose tap opens that screen. No data with a valid pin shows the pin alone.
        if (data != null && !(pinOpensScreen() && GeoPoint.isValid(pinLongitude, pinLatitude))) {
            showPlace(data);
            // The search bar also shows the place that was opened.
            mSearchFragment.setSearchEditText(data);
        } else if (GeoPoint.isValid(pinLongitude, pinLatitude)) {
            showPin(pinLongitude, pinLatitude, intent.getStringExtra("pinTitle"));
        }

        // Without "selectedTab", the search panel opens on its history tab.
        if (intent.getBooleanExtra("searchFocus", false))
            mSearchFragment.clickSearch(intent.getIntExtra("selectedTab", SearchHistoryTabItem.TAB_HISTORY));

        // Any positive value opens the list; 0 or an absent extra does nothing.
        if (intent.getIntExtra("bus_notif_data", 0) > 0)
            openBusNotifications();
    }

    /**
     * The place a shared link describes: every query parameter but "mt" is a record key (t, pid,
     * aid, cid, lid, x, y, v, a ...). Null when the link has none.
     */
    private LocationBusinessServiceOutput linkData(String stringUri) {
        if (stringUri == null)
            return null;
        Uri uri = Uri.parse(stringUri);
        HashMap<String, String> hashData = new HashMap<String, String>();
        // Example: a link ending in "?mt=1&pid=5&x=103.8&y=1.3" yields the keys pid, x and y. A
        // link carrying only "mt" yields null.
        for (String name : uri.getQueryParameterNames()) {
            // For a repeated name, getQueryParameter returns its first value, so later values are
            // dropped.
            if (!name.equals("mt"))
                hashData.put(name, uri.getQueryParameter(name));
        }
        return hashData.isEmpty() ? null : new LocationBusinessServiceOutput(hashData);
    }

    /**
     * Lists the stops that BusArrivalNotificationService saved for its notifications.
     */
    @SuppressWarnings("unchecked")
    private void openBusNotifications() {
        ArrayList<LocationBusinessServiceOutput> stops = (ArrayList<LocationBusinessServiceOutput>) readObjectFile("busnotifdata");
        // A missing or unreadable file, or an empty saved list, opens nothing.
        if (stops == null || stops.isEmpty())
            return;
        Intent intent = new Intent(this, BusTimingNotificationListActivity.class);
        intent.putParcelableArrayListExtra("busNotifDatas", stops);
        startActivity(intent);
    }

    /**
     * The POI category picker, with the order it saved last, else the taxi stands whose icon
     * the POI layer draws.
     */
    @SuppressWarnings("unchecked")
    private void openPOICategories() {
        ArrayList<POILayerCategoryData> categories = (ArrayList<POILayerCategoryData>) readObjectFile("POICategoryData");
        // Only a missing or unreadable file triggers the fallback; a saved list is passed on as it
        // is, even an empty one.
        if (categories == null) {
            POILayerCategoryData taxi = new POILayerCategoryData();
            taxi.cat = "1100";
            taxi.cn = "Taxi Stands";
            taxi.ico = "poi_taxi_black";
            categories = new ArrayList<POILayerCategoryData>(Collections.singletonList(taxi));
        }
        Intent intent = new Intent(this, POICategoryActivity.class);
        intent.putExtra("POICategoryData", categories);
        startActivity(intent);
    }

    /** The object saved in the private file, or null. */
    private Object readObjectFile(String name) {
        // getFileStreamPath points into the app's private files directory.
        File file = getFileStreamPath(name);
        if (file.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    return in.readObject();
                } finally {
                    // Closed in finally, so the stream is also released when readObject throws.
                    in.close();
                }
            } catch (Exception e) {
                // Any failure to open or deserialise the file is logged, and the method returns
                // null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /** Whether the sender named a screen for the pin's title to open (Object.class or none: not). */
    private boolean pinOpensScreen() {
        // Object.class is not a subclass of Activity, so that value, like null, means the title
        // opens nothing.
        return mPinActivityClass != null && Activity.class.isAssignableFrom(mPinActivityClass);
    }

    private void showPlace(LocationBusinessServiceOutput data) {
        // A place without valid coordinates still gets its card, but the map centre and pins stay
        // as they were.
        if (GeoPoint.isValid(data.longitude, data.latitude)) {
            mMapView.setCenter(data.longitude, data.latitude);
            mMapView.setPins(Collections.singletonList(new GeoPoint(data.longitude, data.latitude)));
        }
        // Hides a pin title left over from an earlier showPin.
        mPinTitle.setVisibility(View.GONE);
        // The card is made visible only later, when the fragment calls fragmentInfoReady.
        mInfoFragment.requestCollapse();
        mInfoFragment.setSearchServiceOutput(data, false);
    }

    private void showPin(double longitude, double latitude, String title) {
        mMapView.setCenter(longitude, latitude);
        mMapView.setPins(Collections.singletonList(new GeoPoint(longitude, latitude)));
        // A pin replaces any place card.
        closeInfo();
        mPinTitle.setText(title);
        // A null or empty title hides the title view.
        mPinTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private void closeInfo() {
        mInfoLayout.setVisibility(View.GONE);
        mInfoFragment.clearSearchServiceOutput();
    }

    /** The place card's height: half the map while expanded, else its content's. */
    private void setInfoHeight(int height) {
        // Called with half the map height while expanded, for example 800 for a 1600-pixel map,
        // and with WRAP_CONTENT when collapsed.
        ViewGroup.LayoutParams params = mInfoLayout.getLayoutParams();
        params.height = height;
        mInfoLayout.setLayoutParams(params);
    }

    private void clearPlaces() {
        closeInfo();
        mPinTitle.setVisibility(View.GONE);
        // An empty list removes every pin.
        mMapView.setPins(Collections.<GeoPoint>emptyList());
    }

    private void openDirectory(String directoryType) {
        // The place currently in the card; with none, no directory opens.
        LocationBusinessServiceOutput item = mInfoFragment.searchServiceOutputTemp;
        if (item == null)
            return;
        // The card's own record is changed. The directory type is written into its data, and
        // populateData re-reads its fields before it is sent.
        item.hashData.put("directory_type", directoryType);
        item.populateData();
        Intent intent = new Intent(this, BusinessInfoDirectoryActivity.class);
        intent.putExtra("item", (Parcelable) item);
        intent.putExtra("title", item.venue);
        intent.putExtra("countryCode", SDBlackboard.currentCountryCode);
        // The user's current position is passed, not the place's.
        intent.putExtra("longitude", SDBlackboard.currentLongitude);
        intent.putExtra("latitude", SDBlackboard.currentLatitude);
        startActivity(intent);
    }

    /** Side menu "Bus Directory": the search panel on its bus tab. */
    public void openBusService() {
        // The traffic panel is closed first so it does not stay above the search panel.
        closeTraffic();
        mSearchFragment.clickSearch(SearchHistoryTabItem.TAB_BUS);
    }

    /** Side menu "History": the search panel on its history tab. */
    public void openSearchHistory() {
        closeTraffic();
        mSearchFragment.clickSearch(SearchHistoryTabItem.TAB_HISTORY);
    }

    /** Side menu "Traffic": the traffic cameras over the map, under the search bar's title. */
    public void openTraffic() {
        closeSearchFragment();
        // A fragment restored after re-creation, or one still open, is reused. commitNow attaches
        // a new one before the layout is shown.
        if (mTrafficFragment == null) {
            mTrafficFragment = new TrafficCameraFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_traffic, mTrafficFragment).commitNow();
        }
        mTrafficLayout.setVisibility(View.VISIBLE);
        mSearchFragment.setTitleBarFragmentSearch(R.string.map_title_traffic);
        // The traffic panel takes the search bar's title and hides its second container, which
        // closeTraffic restores.
        mSearchFragment.toggleSearchContainer2(View.GONE);
    }

    private void closeTraffic() {
        // When no fragment is held, the layout visibility and the search container are left as
        // they are.
        if (mTrafficFragment == null)
            return;
        // Removed at once, so a following openTraffic can add a fresh fragment straight away.
        getSupportFragmentManager().beginTransaction().remove(mTrafficFragment).commitNow();
        mTrafficFragment = null;
        mTrafficLayout.setVisibility(View.GONE);
        mSearchFragment.toggleSearchContainer2(View.VISIBLE);
    }

    /** Side menu "Map": back to the plain map. */
    public void closeSearchFragment() {
        closeTraffic();
        mSearchFragment.buttonCancelClicked(false);
    }

    @Override
    public TrafficCameraFragment.TrafficCameraFragmentCallback onAttachTrafficCameraFragment() {
        return new TrafficCameraFragment.TrafficCameraFragmentCallback() {
            @Override
            public void onSetupLayoutComplete() {
                // The cameras load only once the fragment's layout is ready.
                mTrafficFragment.initData(MapActivity.this, SDBlackboard.currentCountryCode);
                mTrafficFragment.setButton(MapActivity.this, 0);
            }

            @Override
            public void onForceClose() {
                closeTraffic();
            }
        };
    }

    @Override
    public SearchFragment.SearchFragmentCallback onAttachSearchFragment() {
        return new SearchFragment.SearchFragmentCallback() {
            @Override
            public void onSearch(String search) {
            }

            @Override
            public void onMenuButtonClicked() {
                // The menu button toggles the side menu open or closed.
                if (mSideMenu.getIsMenuOpen())
                    mSideMenu.slideClose();
                else
                    mSideMenu.slideOpen();
            }

            @Override
            public void onAdsPaused() {
                // The banner resumes in onResume.
                mBottomBanner.pause();
            }

            @Override
            public void onSearchResultCollapsed() {
            }

            @Override
            public void onSearchResultExpanded() {
            }

            @Override
            public void onSearchResultSelected(LocationBusinessServiceOutput data) {
                showPlace(data);
            }

            @Override
            public void onSearchResultMultiSelected(List<LocationBusinessServiceOutput> data) {
                // An empty selection changes nothing. Otherwise the first item gets the card and
                // the centre.
                if (data.isEmpty())
                    return;
                showPlace(data.get(0));
                List<GeoPoint> pins = new ArrayList<GeoPoint>();
                for (LocationBusinessServiceOutput item : data) {
                    if (GeoPoint.isValid(item.longitude, item.latitude))
                        pins.add(new GeoPoint(item.longitude, item.latitude));
                }
                // These pins replace the single pin from showPlace; items without valid
                // coordinates get none.
                mMapView.setPins(pins);
            }

            @Override
            public void onSearchClearClicked() {
                clearPlaces();
            }

            @Override
            public void onSearchCancelClicked() {
            }

            @Override
            public void onSearchClearAllClicked() {
                clearPlaces();
            }

            @Override
            public void onSearchCountryChanged(String countryCode, boolean countryChanged) {
                // The history is reloaded for the new country.
                SDMapMenuItemProvider.loadSearchHistory();
                // The map centres on the middle of the country's bounding box; west 103.6 and east
                // 104.0 give a longitude of 103.8.
                GeoSense.Area area = GeoSense.findArea(countryCode);
                // Also called while the search fragment is inflated, before the map is looked up.
                if (area != null && mMapView != null)
                    mMapView.setCenter((area.west + area.east) / 2, (area.south + area.north) / 2);
            }

            @Override
            public void onBusinessDirectoryClicked() {
                Intent intent = new Intent(MapActivity.this, BusinessDirectoryActivity.class);
                intent.putExtra("longitude", SDBlackboard.currentLongitude);
                intent.putExtra("latitude", SDBlackboard.currentLatitude);
                intent.putExtra("countryCode", SDBlackboard.currentCountryCode);
                startActivity(intent);
            }
        };
    }

    @Override
    public MapInfoFragment.MapInfoFragmentCallback onAttachMapInfoFragment() {
        return new MapInfoFragment.MapInfoFragmentCallback() {
            @Override
            public void onInfoRequestClose() {
                // Closing the card also removes the pins and the pin title.
                clearPlaces();
            }

            @Override
            public void onInfoRequestExpand() {
                // Example: a map 1600 pixels high gives a card 800 pixels high.
                setInfoHeight(mMapView.getHeight() / 2);
            }

            @Override
            public void onInfoRequestCollapse() {
                setInfoHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onInfoDirectoryClicked() {
                openDirectory("all");
            }

            @Override
            public void onNearbyClicked() {
                openDirectory("nearby");
            }

            @Override
            public void onToggleMapView() {
                // Opens the same "all" directory as the directory button.
                openDirectory("all");
            }

            @Override
            public void fragmentInfoReady() {
                // This is the only place where the card becomes visible.
                mInfoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSaveClicked() {
                // After a save, the search fragment reloads its favourites.
                mSearchFragment.getAllFavorite(false);
            }

            @Override
            public void reloadBottomBanner() {
                // The fragment can ask for a fresh banner load at any time, apart from the resume
                // cycle.
                mBottomBanner.loadAds();
            }
        };
    }
}
