/*
 * Lists places of a chosen nearby category around a coordinate, paging them from NearbyService
 * into a LocationBusinessTipsNearbyAdapter and caching each page in private files named from
 * category, subcategory, coordinates and range. Category definitions are parsed from a bundled XML
 * asset, serialized to a file and parsed again when the asset's dataset version changes. onResume
 * runs initLayout, initData and initEvent in turn. The selected category comes from preferences or
 * from a "nearby_broadcast" intent, and each selection flows through createSubButtons,
 * generateNearby, refreshList and downloadNearbyData. Tapping a row resolves a map pin through
 * BuildingVectorService, then SearchService, then the row itself, before MapActivity opens.
 */
package evvero.mobile.modules.nearby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.SDStory;
import evvero.mobile.core.service.HttpImageService;
import evvero.mobile.core.storage.ApplicationPreferences;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.businessdirectory.BusinessDirectoryActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.core.adapter.LocationBusinessAdapter;
import evvero.mobile.modules.core.adapter.LocationBusinessTipsNearbyAdapter;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.location.service.CurrentLocationService;
import evvero.mobile.modules.location.service.CurrentLocationServiceInput;
import evvero.mobile.modules.location.service.CurrentLocationServiceOutput;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.map.layers.BuildingVectorService;
import evvero.mobile.modules.map.layers.BuildingVectorServiceOutput;
import evvero.mobile.modules.nearby.category.NearbyCategoryActivityThree;
import evvero.mobile.modules.nearby.category.NearbyCategoryData;
import evvero.mobile.modules.nearby.service.NearbyService;
import evvero.mobile.modules.nearby.service.NearbyServiceInput;
import evvero.mobile.modules.nearby.service.NearbyServiceOutput;
import evvero.mobile.modules.search.service.SearchService;
import evvero.mobile.modules.search.service.SearchServiceInput;
import evvero.mobile.modules.search.service.SearchServiceOutput;
import evvero.mobile.modules.trafficcamera.TrafficCameraActivityV2;
import evvero.mobile.sd.FlowLayout;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.service.SDHttpImageService;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;

public class NearbyActivityThree extends SDActivity {

    private ListView mListView;
    private TextView button_category_text, showing_result_text;
    private Context mContext;
    private LinearLayout button_category;
    private LinearLayout mNoDataLayout;
    private Button mKmRangeButton;
    private ProgressBar mLoadingIndicator;
    private ImageView button_category_icon;
    private FlowLayout flowLayout;

    /**
     * Dataset version read from the XML asset's dataset tag, compared in initData with the version
     * stored in the cached category list.
     */
    private String version = "";
    private String mCountryCode;
    /**
     * selected_category and selected_icon are restored from preferences or set by the broadcast;
     * selected_subcategory is "All" or the text of a tapped subcategory button.
     */
    private String selected_category = "", selected_subcategory = "", selected_icon = "";
    /**
     * Category ID string sent to NearbyService; generateNearby overwrites it with one ID or a
     * comma-joined list of IDs for the selected category.
     */
    private String mCategoryIDThree;
    /**
     * Keys of the form category + subcategory, each added once, whose cached pages
     * removeOutputDataFromMemory deletes.
     */
    private ArrayList selected_category_list = new ArrayList();
    /**
     * Image downloads in flight; each download's tag is the uniqueID of the row it serves, so
     * duplicates can be detected and all of them aborted together.
     */
    private ArrayList<SDHttpImageService> mImageServices = new ArrayList<SDHttpImageService>();
    private CurrentLocationServiceOutput currentLocationItem = null;
    private ArrayList<NearbyCategoryData> nearbyCategoryData;
    /**
     * Names of the subcategory buttons currently in the flow layout; setButton uses it to skip a
     * name that already has a button.
     */
    private ArrayList text_list = new ArrayList();
    private BottomNavigationView     bottomNavigationView;

    private LocationBusinessServiceOutput mapInfoData;
    private LocationBusinessTipsNearbyAdapter mListAdapter;
    private NearbyService mService;
    private BuildingVectorService buildingVectorService;
    private CurrentLocationService mCurrentLocationService;

    private SearchService searchService;
    private double mLongitude, mLatitude;
    /**
     * Search radius in km, 1 to 3 once chosen in the range dialog; part of every cache filename
     * and of the service request.
     */
    private int mKmRange;
    /**
     * Rows requested per page, 60 unless the intent carries "limit".
     */
    private int mLimit;

    /**
     * Category type parsed from the category entry's t value and passed to NearbyService.
     */
    private int mType;
    /**
     * Parsed from the category entry's nocache value, 0 when absent or not a number, and passed to
     * NearbyService.
     */
    private int nocache;

    private ImageButton rightButton;

    /**
     * Counts rows with a venue listed since the last refresh, from the network or the cache. It is
     * the next page's offset and decides where the banner copy goes.
     */
    private int nearbyItemCounter;
    private Boolean fromMapInfo;
    /**
     * True only while readOutputDataFromMemory is filling the adapter, so a load-more request
     * raised during that fill returns early.
     */
    private Boolean readingCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate and setContentView so the layout inflates
        // with it.
        getTheme( ).applyStyle( R.style.OptOutEdgeToEdgeEnforcement, false );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_three);

        // The receiver stays registered from onCreate to onDestroy, so selections made while this
        // screen is in the background still update it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nearby_broadcast");

        // From Android 13 a runtime receiver must declare its export state; not exported limits it
        // to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }

        // Starts with no cache keys, so onDestroy deletes only pages for categories chosen during
        // this instance.
        selected_category_list.clear();
        SDStory.post(URLFactory.createGantNearbyCategory(), SDStory.createDefaultParams());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initialize runs on every resume, not just on create, so returning to this screen
        // re-reads the intent, builds a fresh adapter and reloads the list.
        initialize();
    }

    @Override
    protected void onDestroy() {
        // An empty argument deletes the cached pages of every key in selected_category_list at the
        // current coordinates and range.
        removeOutputDataFromMemory("");
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void initialize() {
        // The order is needed: initData touches views found by initLayout, and initEvent attaches
        // listeners to the adapter that initData creates.
        initLayout();
        initData();
        initEvent();
    }

    private void initData() {
        Intent intent = getIntent();

        mCountryCode    = intent.getStringExtra("countryCode");
        // Without coordinates in the intent, the app-wide current position in SDBlackboard is
        // used.
        mLongitude      = intent.getDoubleExtra("longitude", SDBlackboard.currentLongitude);
        mLatitude       = intent.getDoubleExtra("latitude", SDBlackboard.currentLatitude);
        fromMapInfo     = intent.getBooleanExtra("mapInfo", false);
        mapInfoData = (LocationBusinessServiceOutput) intent.getParcelableExtra("mapInfoData");
        mKmRange = intent.getIntExtra("kmRange", 2);
        mLimit = intent.getIntExtra("limit", 60);
        // A missing "type" extra keeps the current mType; generateNearby later replaces it from
        // the category entry.
        mType = intent.getIntExtra("type", mType);
        mCategoryIDThree = intent.getStringExtra("categoryID");

        // When opened from map info, the right button (which returns to the map) is shown and the
        // bottom navigation hidden.
        if(fromMapInfo){
            rightButton.setVisibility(View.VISIBLE);
            bottomNavigationView.setVisibility(View.GONE);
        }

        if (mKmRangeButton != null)
            mKmRangeButton.setText("Within " + mKmRange + " Km");

        // A new adapter on each resume discards rows and images held by the previous one.
        mListAdapter = new LocationBusinessTipsNearbyAdapter(this, mKmRange, true);

        if (mListView != null)
            mListView.setAdapter(mListAdapter);

        // Runs alongside the list load; its result only changes the "Showing Results around"
        // label.
        downloadCurrentLocation();

        readNearbyCategoryDataFromMemory();

        // No cached category list (missing or unreadable file) means a full parse of the asset,
        // which is then saved for later launches.
        if (nearbyCategoryData == null) {
            parseXML(true);
            writeNearbyCategoryDataToMemory();
        } else {
            parseXML(false);

            // The cached list stores the asset version in each entry; parseXML(false) just reads
            // the asset's current version, and a mismatch triggers a full parse and rewrite.
            if (!nearbyCategoryData.get(0).version.equals(version)) {
                parseXML(true);
                writeNearbyCategoryDataToMemory();
            }
        }

        // Either opens the category picker (nothing chosen yet) or starts loading the saved
        // category.
        readSelectedFilter();
    }

    private void initLayout() {
        rightButton = (ImageButton) findViewById(R.id.rightButton);
        // Hidden by default; initData shows it only when the intent carries mapInfo.
        rightButton.setVisibility(View.GONE);
        button_category = (LinearLayout) findViewById(R.id.button_category);
        button_category_text = (TextView) findViewById(R.id.button_category_text);
        showing_result_text = (TextView) findViewById(R.id.showing_result_text);
        flowLayout          = (FlowLayout) findViewById(R.id.flow_layout);
        mLoadingIndicator = (ProgressBar) findViewById(R.id.LoadingIndicator);
        mListView = (ListView) findViewById(R.id.ListView);
        mNoDataLayout = (LinearLayout) findViewById(R.id.NoDataLayout);
        // The range button lives inside the no-data layout, so it is reachable when a search
        // returns nothing.
        mKmRangeButton = (Button) mNoDataLayout.findViewById(R.id.KmRangeButton);
        mContext = this;
        button_category_icon = (ImageView) findViewById(R.id.button_category_icon);

        bottomNavigationView = findViewById(R.id.bottomNavigationDefaultNearby);
        // A null tint list lets the nav icons draw with their own colours, which the cropped
        // category icon relies on.
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the nearby tab runs the listener's nearby branch; mContext is set above so the
        // listener's null check lets it through.
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_def_nearby);
    }

    private void initEvent() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without map info data there is no pin to show, so the button just closes this
                // screen.
                if(mapInfoData == null){finish();return;}

                Intent intent = new Intent(NearbyActivityThree.this, MapActivity.class);
                // For category ID "5003" the same extras are sent plus busData set to true.
                if(mCategoryIDThree.equals("5003")){
                    intent.putExtra("busData", true);
                    intent.putExtra("data", (Parcelable) mapInfoData);
                    intent.putExtra("pinLongitude", mapInfoData.longitude);
                    intent.putExtra("pinLatitude", mapInfoData.latitude);
                    intent.putExtra("pinTitle", mapInfoData.venue);
                }else{
                    intent.putExtra("data", (Parcelable) mapInfoData);
                    intent.putExtra("pinLongitude", mapInfoData.longitude);
                    intent.putExtra("pinLatitude", mapInfoData.latitude);
                    intent.putExtra("pinTitle", mapInfoData.venue);
                }

                // This screen finishes before the map starts, and both transitions are set to 0 so
                // the switch has no animation.
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        button_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNearbyCategoryActivity();
            }
        });

        mKmRangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               kmRangeButtonClicked();
            }
        });

        mListAdapter.setOnImageNotFoundListener(new LocationBusinessAdapter.OnImageNotFoundListener() {
            @Override
            public void onImageNotFound(LocationBusinessServiceOutput data, int tag, int width, int height) {
                // Every row this activity adds to the adapter is a NearbyServiceOutput, so the
                // cast holds for rows it supplied.
                NearbyActivityThree.this.downloadImage((NearbyServiceOutput) data, width, height);
            }
        });

        mListAdapter.setOnLoadMoreListener(new LocationBusinessAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreList() {
                // downloadNearbyData ignores the call while a page request or cache read is
                // running, so repeated load-more callbacks start at most one request.
                downloadNearbyData();
            }
        });

        mListAdapter.setOnKmRangeClickListener(new LocationBusinessTipsNearbyAdapter.OnKmRangeClickListener() {
            @Override
            public void onKmRangeClicked() {
                kmRangeButtonClicked();
            }
        });

        mListAdapter.setOnMapButtonClickListener(new LocationBusinessTipsNearbyAdapter.OnMapButtonClickListener() {
            @Override
            public void onMapButtonClick(LocationBusinessServiceOutput lbs, int position) {
                // The row is fetched from the adapter by position and its coordinates drive the
                // map lookup.
                LocationBusinessServiceOutput item = mListAdapter.getItem(position);
                getBuildingVectorService(item.longitude, item.latitude, position);
            }
        });

        mListAdapter.setOnMoreInfoButtonClickListener(new LocationBusinessTipsNearbyAdapter.OnMoreInfoButtonClickListener() {
            @Override
            public void onMoreInfoButtonClick(LocationBusinessServiceOutput lbs, int position) {
                Intent intent = new Intent(NearbyActivityThree.this, BusinessDetailActivityV3.class);
                intent.putExtra("data", (Parcelable) lbs);
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        mListAdapter.setOnImageClickedListener(new LocationBusinessAdapter.OnImageClickedListener() {
            @Override
            public void onImageClicked(LocationBusinessServiceOutput lbs, int tag, Bitmap bitmap) {
                LocationBusinessServiceOutput item = mListAdapter.getItem(tag);
                getBuildingVectorService(item.longitude, item.latitude, tag);
            }
        });

        mListAdapter.setOnCallButtonClickedListener(new LocationBusinessAdapter.OnCallButtonClickedListener() {
            @Override
            public void onCallButtonClicked(LocationBusinessServiceOutput data, int tag, String phonenumb){
                callButtonClicked(data, phonenumb);
            }
        });

        mListAdapter.setOnWhatsappClickedListener(new LocationBusinessAdapter.OnWhatsappButtonClickedListener() {
            @Override
            public void onWhatsappButtonClicked(LocationBusinessServiceOutput lbs) {
                SDActivityHelper.startActivityWhatsapp(NearbyActivityThree.this, lbs);
            }
        });



        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap on the row at index getItemSize(), one past the last item, is ignored;
                // only item rows start the map lookup.
                int itemSize = mListAdapter.getItemSize();

                if (itemSize != position) {
                    LocationBusinessServiceOutput item = mListAdapter.getItem(position);
                    getBuildingVectorService(item.longitude, item.latitude, position);
                }
            }
        });


    }

    private void callButtonClicked(LocationBusinessServiceOutput data, String phonenumb){
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Uri uri = Uri.parse("tel:" + data.phoneNumber);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);

        // The event is posted with the company ID, phone number and the "business_listing_nearby"
        // page tag before the dialer opens.
        HashMap postParams = SDStory.createDefaultParams();
        postParams.put("c_id", Integer.toString(data.companyID));
        postParams.put("c_pid", data.phoneNumber);
        postParams.put("opg", "business_listing_nearby");
        SDStory.post(URLFactory.createGantBusinessCall("" + data.companyID), postParams);

        startActivity(intent);
    }

    private void getItemFromSearchService(final String venue, final int position) {

        // Any earlier search is aborted so only the latest tap can move to the map.
        if (searchService != null) {
            searchService.abort();
            searchService = null;
        }

        String searchKeyword = venue;

        // the part before "side" is only used when it has to be cut to 30 characters
        String firstpart = venue;
        int indexOfSide = venue.indexOf("side");
        if (indexOfSide > 0) {
            firstpart = venue.substring(0, indexOfSide);
        }

        // Worked cases: a 45-character venue with "side" at index 35 gives a 35-character first
        // part, so the keyword is its first 30 characters; with "side" at index 20 the first part
        // has 20 characters, so the whole 45-character venue is searched.
        if (firstpart.length() > 30)
            searchKeyword = firstpart.substring(0, 30);

        SearchServiceInput searchServiceInput = new SearchServiceInput(SDBlackboard.currentCountryCode, searchKeyword, false);
        searchService = new SearchService(searchServiceInput){
            @Override
            public void onSuccess(SDHttpServiceOutput<SearchServiceOutput> output) {
                super.onSuccess(output);

                // Results are scanned for an exact venue match; populateData must run before venue
                // is read.
                if(output.childs.size() > 0)
                {
                    SearchServiceOutput searchServiceOutput = null;
                    for(int i=0;i<output.childs.size();i++)
                    {
                        searchServiceOutput = output.childs.get(i);
                        searchServiceOutput.populateData();

                        if(searchServiceOutput.venue.equals(venue))
                            break;

                        // Reset after each non-matching result, so after the loop the variable is
                        // non-null only when a match caused the break.
                        searchServiceOutput = null;
                    }

                    // With no exact match, the tapped row itself becomes the map pin.
                    if(searchServiceOutput != null)
                        goToMap(searchServiceOutput);
                    else {
                        LocationBusinessServiceOutput lbs = mListAdapter.getItem(position);
                        goToMap(lbs);
                    }
                }
                else
                {
                    LocationBusinessServiceOutput lbs = mListAdapter.getItem(position);
                    goToMap(lbs);
                }
            }

            @Override
            public void onFailed(Exception exp) {
                super.onFailed(exp);

                // A failed search also falls back to the tapped row, so both success and failure
                // end in goToMap.
                LocationBusinessServiceOutput lbs = mListAdapter.getItem(position);
                goToMap(lbs);
            }
        };

        searchService.executeAsync();
    }

    private void getBuildingVectorService(final double longitude, final double latitude, final int position) {
        // The venue is read before the async call so the callbacks compare against the row that
        // was tapped, even if the adapter changes later.
        final String itemNearbyVenue = mListAdapter.getItem(position).venue;

        if (buildingVectorService != null) {
            buildingVectorService.abort();
            buildingVectorService = null;
        }

        buildingVectorService = new BuildingVectorService(longitude, latitude, SDBlackboard.currentCountryCode) {
            @Override
            public void onSuccess(SDHttpServiceOutput<BuildingVectorServiceOutput> tSDHttpServiceOutput) {
                // Only the first building result is checked; an empty result set goes straight to
                // the search fallback.
                if(tSDHttpServiceOutput.childs.size() > 0){
                    LocationBusinessServiceOutput serialisedItem = tSDHttpServiceOutput.childs.get(0);
                    serialisedItem.populateData();

                    // A null venue or any spelling difference counts as no match and falls through
                    // to SearchService.
                    if (serialisedItem.venue != null && serialisedItem.venue.equals(itemNearbyVenue)){
                        // The building result keeps the tapped row's coordinates, both in hashData
                        // as x (longitude) and y (latitude) and in the fields, so the pin lands
                        // where the row said.
                        serialisedItem.hashData.put("x", String.valueOf(longitude));
                        serialisedItem.hashData.put("y", String.valueOf(latitude));

                        serialisedItem.longitude = longitude;
                        serialisedItem.latitude = latitude;

                        goToMap(serialisedItem);
                    }
                    else{
                        // The chain is building lookup, then search by venue, then the row itself.
                        getItemFromSearchService(itemNearbyVenue, position);
                    }
                }else{
                    getItemFromSearchService(itemNearbyVenue, position);
                }
            }

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
                getItemFromSearchService(itemNearbyVenue, position);
            }
        };
        buildingVectorService.executeAsync();
    }

    private void goToMap(LocationBusinessServiceOutput item) {
        Intent intent = new Intent(NearbyActivityThree.this, MapActivity.class);
        intent.putExtra("data", (Parcelable) item);
        intent.putExtra("pinLongitude", item.longitude);
        intent.putExtra("pinLatitude", item.latitude);
        intent.putExtra("pinTitle", item.venue);
        // This screen finishes first, with transitions set to 0 on both sides of startActivity.
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void kmRangeButtonClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Range");
        final int lastKmRange = mKmRange;
        // The checked index is mKmRange - 1, so a 2 km range starts with "2 Km" (index 1)
        // selected; each tap writes mKmRange at once.
        builder.setSingleChoiceItems(new String[]{"1 Km", "2 Km", "3 Km"}, (mKmRange - 1), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mKmRange = 1;
                        break;
                    case 1:
                        mKmRange = 2;
                        break;
                    case 2:
                        mKmRange = 3;
                        break;
                }
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing with OK on the range already in use does nothing, so the current list
                // and cache stay.
                if (mKmRange != lastKmRange) {
                    int newKmRange = mKmRange;
                    // The old range is put back just for the delete, because cache filenames
                    // include the range; changing 2 to 3 deletes the pages named with 2, then
                    // reloads with 3.
                    mKmRange = lastKmRange;
                    removeOutputDataFromMemory("");
                    mKmRange = newKmRange;
                    refreshList();
                }
            }


        });
        // Cancel and a back-press both restore the range held when the dialog opened, undoing taps
        // on the choices.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mKmRange = lastKmRange;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mKmRange = lastKmRange;
            }
        });

        builder.show();
    }

    private void refreshList() {
        // Label and adapter take the new range before the reload.
        mKmRangeButton.setText("Within " + mKmRange + " Km");
        mNoDataLayout.setVisibility(View.GONE);

        mListAdapter.setKmRange(mKmRange);
        // Clearing first matters: downloadNearbyData only tries the cache when the adapter has no
        // items.
        mListAdapter.clear();

        // Aborting nulls mService; downloadNearbyData returns early while it is set.
        abortAllProcess();

        // Offset 0 makes the next request fetch the first page.
        readingCache = false;
        nearbyItemCounter = 0;
        downloadNearbyData();
    }

    @Override
    public void abortAllProcess() {
        // Overrides the SDActivity hook; stops the page request and every image download.
        if (mService != null) {
            mService.abort();
            mService = null;
        }

        // Each service is aborted before the list is emptied, so no download keeps writing into
        // the adapter.
        for (HttpImageService imageService : mImageServices) {
            imageService.abort();
        }
        mImageServices.clear();
    }

    private void downloadImage(final NearbyServiceOutput data, int width, int height) {
        // A download already running for this row's uniqueID makes the call a no-op, so scrolling
        // back over a row does not fetch twice.
        for (HttpImageService imageService : mImageServices) {
            if (imageService.tag.equals(data.uniqueID)) return;
        }

        // No URL means no download and the row keeps its placeholder.
        String imageURL = data.generateImageURL(this, width, height);

        if (imageURL != null) {
            SDLogger.info("SDHttpImageService -> url : " + imageURL);

            SDHttpImageService imageService = new SDHttpImageService(imageURL) {

                @Override
                public void onSuccess(Bitmap tBitmap) {
                    SDLogger.info("SDHttpImageService -> success, uniqueID:" + data.uniqueID);
                    // The bitmap is stored under the row's uniqueID and the list redraws to show
                    // it.
                    mListAdapter.putImage(data.uniqueID, tBitmap);
                    // Success, failure and abort each remove the service, so a later miss for the
                    // same row can try again.
                    mImageServices.remove(this);
                    mListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(Exception exp) {
                    SDLogger.info("SDHttpImageService -> failed, exception:" + exp.getMessage());
                    mImageServices.remove(this);
                }

                @Override
                public void onAborted(Exception exp) {
                    SDLogger.info("SDHttpImageService -> aborted, exception:" + exp.getMessage());
                    mImageServices.remove(this);
                }
            };

            imageService.tag = data.uniqueID;
            mImageServices.add(imageService);
            imageService.executeAsync();
        }
    }

    private void downloadCurrentLocation() {
        // Looks up the place at the list's coordinates; only the first result's venue is used.
        CurrentLocationServiceInput mCurrentLocationServiceInput = new CurrentLocationServiceInput(mLongitude, mLatitude);
        mCurrentLocationService = new CurrentLocationService(mCurrentLocationServiceInput) {
            @Override
            public void onSuccess(SDHttpServiceOutput<CurrentLocationServiceOutput> output) {
                super.onSuccess(output);
                if (output.childs.size() > 0) {
                    currentLocationItem = output.childs.get(0);

                    // A failed lookup or missing venue leaves the label as the layout set it.
                    if(currentLocationItem.venue != null)
                        showing_result_text.setText("Showing Results around "+currentLocationItem.venue);
                }
            }

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
            }
        };
        mCurrentLocationService.executeAsync();
    }

    private void readSelectedFilter(){
        // The selection survives restarts because the broadcast receiver saves it under these
        // keys.
        ApplicationPreferences mAppPrefs = new ApplicationPreferences(this);
        selected_category = mAppPrefs.getStringForKey("nearby_selected_category", "");
        selected_icon = mAppPrefs.getStringForKey("nearby_selected_icon", "");

        // With nothing saved, the picker opens and no list is loaded until a selection comes back.
        if(selected_category.length() < 1){

            openNearbyCategoryActivity();
        }else{
            // "All Places" and "All Businesses" are shown as they are; other names get a prefix,
            // so "Cafes" shows as "Nearby Cafes".
            if(selected_category.contains("All Places") || selected_category.contains("All Businesses"))
                button_category_text.setText(selected_category);
            else
                button_category_text.setText("Nearby "+selected_category);

            // A newly loaded category starts on "All", and its key, for example "CafesAll", is
            // recorded once for cache cleanup.
            selected_subcategory = "All";
            if(!selected_category_list.contains(selected_category+selected_subcategory)) {
                selected_category_list.add(selected_category + selected_subcategory);
            }
            createSubButtons();
            generateNearby();
            bottomNavigationView.setSelectedItemId(R.id.bottom_nav_def_nearby);
        }
    }

    private void createSubButtons(){
        // An event naming the selected category is posted each time the buttons are rebuilt.
        SDStory.post(URLFactory.createGantNearbyMain(selected_category), SDStory.createDefaultParams());

        // subs holds entries of the form name:id separated by ';', for example "Bars:12;Pubs:13",
        // which yields buttons All, Bars and Pubs.
        for(NearbyCategoryData data : nearbyCategoryData){
            if(data.cn.equals(selected_category)){
                // The first button is created with reset set, which empties the flow layout and
                // the name list before the new buttons go in.
                if(data.subs.contains(";")){
                    setButton(true,"All", flowLayout, text_list, mContext);
                    String[] result = data.subs.split(";");
                    for(int x = 0; x < result.length; x++)
                    {
                        if(result[x].contains(":")){
                            String[] names = result[x].split(":");
                            setButton(false, names[0], flowLayout, text_list, mContext);
                        }
                    }
                }else{
                    String[] names = data.subs.split(":");
                    // A single entry without ';' gets no subcategory buttons; the row is emptied.
                    flowLayout.removeAllViews();
                    text_list.clear();
                }
            }
        }
    }

    private void generateNearby(){
        // Each matching entry sets mType, nocache and mCategoryIDThree; when none matches they
        // keep their previous values.
        for(NearbyCategoryData data : nearbyCategoryData){
            if(data.cn.equals(selected_category)){
                // A missing or non-numeric t gives type 0, since parseInt throws on both.
                try{
                    mType = Integer.parseInt(data.t);
                }catch(Exception exception){
                    mType = 0;
                }
                // nocache follows the same rule: null or non-numeric gives 0.
                try{
                    if(data.nocache != null)
                        nocache = Integer.parseInt(data.nocache);
                    else
                        nocache = 0;
                }catch(Exception exception){
                    nocache = 0;
                }
                // For "Bars:12;Pubs:13", subcategory "All" gives "12,13" and subcategory "Pubs"
                // gives "13".
                if(data.subs.contains(";")){
                    String[] result = data.subs.split(";");
                    ArrayList idList = new ArrayList();
                    for(int x = 0; x < result.length; x++)
                    {
                        if(result[x].contains(":")){
                            String[] names = result[x].split(":");
                            if(selected_subcategory.equals("All"))
                                idList.add(names[1]);
                            else
                            if(names[0].equals(selected_subcategory))
                                mCategoryIDThree = names[1];
                        }
                    }
                    // The join replaces any single ID set in the loop, so "All" searches every
                    // subcategory at once.
                    if(selected_subcategory.equals("All"))
                        mCategoryIDThree = TextUtils.join(",", idList);
                }else{
                    // A single entry "Bars:12" gives ID "12".
                    String[] names = data.subs.split(":");
                    mCategoryIDThree = names[1];
                }
            }
        }

        // The reload runs even when no category entry matched, using the IDs already held.
        refreshList();
    }

    private void downloadNearbyData() {
        // One request at a time: a page in flight blocks further pages until its callback nulls
        // mService.
        if (mService != null)
            return;
        // A cache read in progress would be adding rows itself, so a load-more raised during it is
        // ignored.
        if (readingCache)
            return;

        mLoadingIndicator.setVisibility(View.VISIBLE);

        Boolean readCache = false;
        // The cache holds only whole first loads, so it is tried only when the adapter is empty.
        if (mListAdapter.getItemSize() < 1)
            readCache = readOutputDataFromMemory();

        // A cache hit fills the list without any network request; further pages still come from
        // the service.
        if (readCache) {
            mLoadingIndicator.setVisibility(View.GONE);
            readingCache = false;
            return;
        }

        // The number of places listed so far (the banner copy not counted) is the paging offset,
        // and mLimit rows are asked for per page (60 unless the intent says otherwise).
        NearbyServiceInput input = new NearbyServiceInput(mCountryCode,mType, mLongitude, mLatitude, mKmRange, nearbyItemCounter, mLimit, mCategoryIDThree, nocache);

        mService = new NearbyService(input) {
            @Override
            public void onReceiveTotal(long total) {
                // The raw total is cached; the banner row is added only for the adapter.
                writeTotalOutputDataToMemory(total);

                if(total > 0) total = total + 1;// extra row for the banner item

                mListAdapter.setTotalItem(total);
            }

            @Override
            public void onReceiveData(NearbyServiceOutput data) {
                // Rows with a null or empty venue are neither listed nor counted, so they do not
                // move the offset.
                if(data.venue != null && data.venue.length() > 0)
                {
                    nearbyItemCounter++;

                    data.isBanner = false;
                    mListAdapter.addItem(data);
                    // An adapter total of 2 means one real result, so that result gets its banner
                    // copy straight after it.
                    if(mListAdapter.getTotalItem() == 2) {
                        data.isBanner = true;
                        mListAdapter.addItem(data);
                    }
                    else if(mListAdapter.getTotalItem() >= 3 && nearbyItemCounter == 2) {
                        data.isBanner = true;
                        mListAdapter.addItem(data);
                    }
                }

            }

            @Override
            public void onSuccess(SDHttpServiceOutput<NearbyServiceOutput> output) {
                // Clearing mService first lets the next load-more request go ahead.
                mService = null;
                SDLogger.info("Nearby Success");
                mLoadingIndicator.setVisibility(View.GONE);
                mListAdapter.notifyDataSetChanged();

                if (mListAdapter.getItemSize() == 0) {
                    mNoDataLayout.setVisibility(View.VISIBLE);
                }

                // Each page's rows are appended to the cache file for the current category,
                // subcategory, coordinates and range.
                writeOutputDataToMemory(output);
           }

            @Override
            public void onFailed(Exception exp) {
                // The no-data layout appears only when nothing at all has been listed; an earlier
                // page stays visible.
                mService = null;
                SDLogger.printStackTrace(exp, "Nearby Failed");
                mLoadingIndicator.setVisibility(View.GONE);
                if(mListAdapter.getItemSize() == 0) mNoDataLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAborted(Exception exp) {
                // An aborted request shows no no-data layout, since a new load usually follows.
                mService = null;
                SDLogger.info("Nearby Aborted");
                mLoadingIndicator.setVisibility(View.GONE);
            }
        };
        mService.executeAsync();
    }

    private void setButton(boolean reset, String name, FlowLayout parent, ArrayList array_list, Context ctx){
        // Empty names get no button, so an entry like ":12" adds nothing.
        if(!name.equals("")){
            if(reset){
                parent.removeAllViews();
                array_list.clear();
            }
            // The name list prevents two buttons with the same text.
            if(!array_list.contains(name)){
                array_list.add(name);
                Button btnTag = new Button(ctx);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(20, 20);

                // The selected subcategory is drawn filled with white text; the others use the
                // outline style.
                if(name.equals(selected_subcategory)){
                    btnTag.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.nearby_sub_button_fill));
                    btnTag.setTextColor(Color.WHITE);
                }else{
                    btnTag.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.nearby_sub_button));
                    btnTag.setTextColor(Color.parseColor("#349934"));
                }

                btnTag.setMinWidth(0);
                btnTag.setMinimumWidth(0);
                btnTag.setMinHeight(60);
                btnTag.setMinimumHeight(60);
                btnTag.setMaxHeight(60);
                btnTag.setPadding(6,6,6,6);
                btnTag.setTextSize(12);
                btnTag.setSingleLine(true);
                btnTag.setEllipsize( TextUtils.TruncateAt.END);
                // The text is padded with two spaces on each side; the click handler trims them to
                // recover the name.
                btnTag.setText("  "+name+"  ");
                btnTag.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The tapped name becomes the subcategory, so its cache key is recorded
                        // once and the buttons are rebuilt to move the filled style.
                        selected_subcategory = ((Button)v).getText().toString().trim();
                        if(!selected_category_list.contains(selected_category + selected_subcategory)) {
                            selected_category_list.add(selected_category + selected_subcategory);
                        }
                        // Rebuilding before the reload keeps the highlighted button in step with
                        // the list being fetched.
                        createSubButtons();
                        generateNearby();
                    }
                });

                parent.addView(btnTag, params);
            }
        }
    }

    private void openNearbyCategoryActivity() {
        // The picker receives the current selection and the parsed category list; it has no other
        // data source here.
        Intent intent = new Intent(this, NearbyCategoryActivityThree.class);
        intent.putExtra("selected_category", selected_category);
        intent.putExtra("selected_icon", selected_icon);
        intent.putParcelableArrayListExtra("nearbyCategoryData", nearbyCategoryData);
        startActivity(intent);
    }

    private void parseXML(boolean setToDB) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            // The category definitions come from the bundled asset, so a new app build is the only
            // way they change.
            InputStream is = getAssets().open("nearby_category_sg.xml");

            try {
                xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xpp.setInput(is, null);
                // true parses every category entry into nearbyCategoryData; false only reads the
                // dataset version.
                if (setToDB) {
                    processParsing(xpp);
                } else {
                    processParsingDataSet(xpp);
                }
            } finally {
                // The asset stream is closed in finally, so a parse error does not leave it open.
                is.close();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void processParsingDataSet(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();

        // version is reset so a document with no dataset tag leaves it empty rather than holding a
        // previous value.
        version = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("dataset".equals(name)) {
                        version = parser.getAttributeValue(null, "version");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            // Parsing stops at the first non-empty version, so the rest of the asset is not read.
            if (version.length() > 0) {
                break;
            }
            eventType = parser.next();

        }
    }


    private void processParsing(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();

        // A fresh list replaces any cached one; entries before the first data tag are ignored
        // because data is still null.
        nearbyCategoryData = new ArrayList<NearbyCategoryData>();
        NearbyCategoryData data = null;


        // A dataset tag sets version, and each data tag starts an entry stamped with that version,
        // which initData later compares.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("dataset".equals(name)) {
                        version = parser.getAttributeValue(null, "version");
                    } else if ("data".equals(name)) {
                        // The entry is added at once and filled by the child tags that follow.
                        data = new NearbyCategoryData();
                        nearbyCategoryData.add(data);
                        data.version = version;
                    } else if (data != null) {
                        if ("cat".equals(name)) {
                            data.cat = parser.nextText();
                        } else if ("cn".equals(name)) {
                            data.cn = parser.nextText();
                        } else if ("ico".equals(name)) {
                            data.ico = parser.nextText();
                        } else if ("t".equals(name)) {
                            data.t = parser.nextText();
                        } else if ("g".equals(name)) {
                            data.g = parser.nextText();
                        } else if ("color".equals(name)) {
                            data.color = parser.nextText();
                        } else if ("subs".equals(name)) {
                            data.subs = parser.nextText();
                        } else if ("editable".equals(name)) {
                            data.editable = parser.nextText();
                        } else if ("nocache".equals(name)) {
                            data.nocache = parser.nextText();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.TEXT:
                    break;
            }
            // After nextText the parser sits on the end tag, so next() moves on to the following
            // element.
            eventType = parser.next();
        }
    }

    // an empty cn deletes the cached files of every selected category
    private void removeOutputDataFromMemory(String cn) {
        // The size is taken once before the loop; the list is only emptied after it.
        int selected_category_list_size = selected_category_list.size();

        for (int i = 0; i < selected_category_list_size; i++) {
            try {
                // Filenames strip every non-alphanumeric character: key "CafesAll" at 103.85, 1.29
                // and range 2 becomes "CafesAll103851292".
                String filename = (selected_category_list.get(i).toString() + mLongitude + mLatitude + mKmRange).replaceAll("[^a-zA-Z0-9]", "");
                String chk_cn = cn.replaceAll("[^a-zA-Z0-9]", "");
                // A non-empty cn must equal one whole stripped filename, coordinates and range
                // included; only that key's files are deleted and the loop stops.
                if (chk_cn.length() > 0) {
                    if (chk_cn.equals(filename)) {
                        File file = getFileStreamPath(filename);
                        if (file != null && file.exists())
                            file.delete();
                        file = getFileStreamPath((filename + "_total").replaceAll("[^a-zA-Z0-9]", ""));
                        if (file != null && file.exists())
                            file.delete();
                        break;
                    }
                } else {
                    File file = getFileStreamPath(filename);
                    if (file != null && file.exists())
                        file.delete();
                    file = getFileStreamPath((filename + "_total").replaceAll("[^a-zA-Z0-9]", ""));
                    if (file != null && file.exists())
                        file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The key list is emptied whatever was deleted, so later cleanups only see keys added
        // after this call.
        selected_category_list.clear();
    }

    private long readTotalOutputDataFromMemory() {
        // The "_total" suffix loses its underscore when stripped, giving e.g.
        // "CafesAll103851292total", the same name writeTotalOutputDataToMemory uses.
        String filename = (selected_category + selected_subcategory + mLongitude + mLatitude + mKmRange + "_total").replaceAll("[^a-zA-Z0-9]", "");
        try {
            File file = getFileStreamPath(filename);

            if (file != null && file.exists()) {
                // The file holds one boxed Long written by writeTotalOutputDataToMemory.
                FileInputStream fis = openFileInput(filename);
                ObjectInputStream ois = new ObjectInputStream(fis);
                long total = (Long) ois.readObject();
                if(total > 0) {total = total + 1;}// extra row for the banner item
                ois.close();
                fis.close();
                return total;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // A missing or unreadable total file gives 0.
        return 0;
    }

    private Boolean readOutputDataFromMemory() {
        // Set before the read so downloadNearbyData calls raised while rows are added return
        // early; every exit below sets it back to false.
        readingCache = true;
        Boolean an_output_exist = false;
        // Same filename scheme as writeOutputDataToMemory, so only the current category,
        // subcategory, coordinates and range are read.
        String filename = (selected_category + selected_subcategory + mLongitude + mLatitude + mKmRange).replaceAll("[^a-zA-Z0-9]", "");
        try {
            File file = getFileStreamPath(filename);

            if (file != null && file.exists()) {
                SDHttpServiceOutput<NearbyServiceOutput> output = new SDHttpServiceOutput<NearbyServiceOutput>();
                FileInputStream fis = openFileInput(filename);
                ObjectInputStream ois = new ObjectInputStream(fis);
                // Only the first serialized list in the file is read.
                output.set_childs((ArrayList<NearbyServiceOutput>) ois.readObject());
                long itemSize = output.get_childs().size();

                // The total comes from the separate total file, already including the banner row.
                mListAdapter.setTotalItem(readTotalOutputDataFromMemory());
                for (int i = 0; i < itemSize; i++) {
                    NearbyServiceOutput data = output.get_childs().get(i);
                    if(data.venue != null && data.venue.length() > 0){
                        nearbyItemCounter++;
                        data.isBanner = false;
                        mListAdapter.addItem(data);
                        // Here the banner follows the cached item count: one cached item gets a
                        // copy after it; with two or more, the item at index 1 gets the copy if it
                        // has a venue.
                        if(itemSize == 1){
                            data.isBanner = true;
                            mListAdapter.addItem(data);
                        }else if(itemSize >= 2 && i == 1){
                            data.isBanner = true;
                            mListAdapter.addItem(data);
                        }
                    }
                }

                mListAdapter.notifyDataSetChanged();
                if (mListAdapter.getItemSize() == 0) {
                    mNoDataLayout.setVisibility(View.VISIBLE);
                }
                ois.close();
                fis.close();
                // true even for an empty cached list, which shows the no-data layout instead of
                // querying the service.
                an_output_exist = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Any read failure returns false, so downloadNearbyData falls back to the service.
            readingCache = false;
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            readingCache = false;
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            readingCache = false;
            return false;
        }
        readingCache = false;
        return an_output_exist;
    }

    @SuppressWarnings("unchecked")
    private void readNearbyCategoryDataFromMemory() {
        // One fixed file holds the whole category list, shared by every category and position.
        String filename = "NearbyCategoryData";
        try {
            File file = getFileStreamPath(filename);

            if (file != null && file.exists()) {
                nearbyCategoryData = new ArrayList<NearbyCategoryData>();
                FileInputStream fis = openFileInput(filename);
                ObjectInputStream ois = new ObjectInputStream(fis);
                nearbyCategoryData = (ArrayList<NearbyCategoryData>) ois.readObject();
                ois.close();
                fis.close();
            } else {
                // null tells initData to parse the asset in full.
                nearbyCategoryData = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            nearbyCategoryData = null;
        } catch (IOException e) {
            e.printStackTrace();
            nearbyCategoryData = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            nearbyCategoryData = null;
        }
    }

    private void writeNearbyCategoryDataToMemory() {
        String filename = "NearbyCategoryData";
        try {
            // MODE_PRIVATE replaces the previous file, so it always holds the latest parse.
            FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(nearbyCategoryData);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeTotalOutputDataToMemory(long total) {
        // The total file is rewritten on every onReceiveTotal with the raw count, without the
        // banner row.
        String filename = (selected_category + selected_subcategory + mLongitude + mLatitude + mKmRange + "_total").replaceAll("[^a-zA-Z0-9]", "");

        try {
            FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            // Written as a boxed Long, which readTotalOutputDataFromMemory casts back.
            out.writeObject(total);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeOutputDataToMemory(SDHttpServiceOutput<NearbyServiceOutput> output) {
        String filename = (selected_category + selected_subcategory + mLongitude + mLatitude + mKmRange).replaceAll("[^a-zA-Z0-9]", "");

        try {
            // Append mode adds each page's list after earlier ones in the same file.
            FileOutputStream fos = openFileOutput(filename, Context.MODE_APPEND);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(output.childs);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the newly picked category and icon name.
            selected_category = intent.getStringExtra("selected_category");
            selected_icon = intent.getStringExtra("selected_icon");


            // Saved so readSelectedFilter restores this choice on later launches.
            ApplicationPreferences mAppPrefs = new ApplicationPreferences(context);
            mAppPrefs.setValueForKey("nearby_selected_category", selected_category);
            mAppPrefs.setValueForKey("nearby_selected_icon", selected_icon);

            // Set here without the "Nearby " prefix that readSelectedFilter adds.
            button_category_text.setText(selected_category);
            // A new category restarts on "All", and its key is recorded once for cache cleanup.
            selected_subcategory = "All";
            if(!selected_category_list.contains(selected_category+selected_subcategory)) {
                selected_category_list.add(selected_category + selected_subcategory);
            }
            createSubButtons();
            generateNearby();
            // Reselecting the nearby tab runs the listener again, so the tab and category button
            // show the new icon.
            bottomNavigationView.setSelectedItemId(R.id.bottom_nav_def_nearby);
        }
    };

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            // Returns false, leaving the item unselected, until initLayout has set mContext.
            if(mContext == null)return false;

            switch (item.getItemId()) {
                case R.id.bottom_nav_def_home: {

                    // Home, directory, traffic and directions each finish this screen and start
                    // their activity at the app-wide current position, without animation.
                    Intent intent = new Intent(mContext, MapActivity.class);
                    intent.putExtra("from_splash_screen", false);
                    intent.putExtra("from_another_bottomnavigation", true);
                    intent.putExtra("defaultLongitude", SDBlackboard.currentLongitude);
                    intent.putExtra("defaultLatitude", SDBlackboard.currentLatitude);

                    ((Activity) mContext).finish();
                    // Transitions are set to 0 before and after startActivity.
                    overridePendingTransition(0, 0);
                    mContext.startActivity(intent);
                    overridePendingTransition(0, 0);
                    return true;
                }

                case R.id.bottom_nav_def_nearby: {

                    // The icon is looked up by name as a drawable resource in this package; with
                    // no saved name the tab keeps its icon.
                    if(selected_icon != null && selected_icon.length() > 0) {
                        // getIdentifier gives the resource ID for the saved name, which
                        // getDrawable then loads.
                        int id = mContext.getResources().getIdentifier(selected_icon, "drawable", mContext.getPackageName());

                        Drawable iconDrawable = getResources().getDrawable(id);
                        BitmapDrawable iconBitmapDrawable = (BitmapDrawable) iconDrawable;

                        Bitmap bitmap = iconBitmapDrawable.getBitmap();

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        // Crop offset and size start at 40 and 160 pixels.
                        float left = 40;
                        float size = 160;

                        // Width and height are checked separately: a width of 720 converts the
                        // offset with UIHelper.toPixel, and a height of 720 converts the size.
                        if (width == 720)
                            left = UIHelper.toPixel(40);

                        if (height == 720)
                            size = UIHelper.toPixel(160);

                        // A size by size square starting at (left, left) is cut from the icon for
                        // the tab.
                        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (int) Math.floor(left), (int) Math.floor(left), (int) Math.floor(size), (int) Math.floor(size));

                        Drawable markerIcon = new BitmapDrawable(getResources(), croppedBitmap);

                        // The tab gets the cropped square, while the category button shows the
                        // full bitmap.
                        item.setIcon(markerIcon);
                        button_category_icon.setImageBitmap(bitmap);
                    }

                    // true keeps the nearby tab selected even when there is no icon to show.
                    return true;
                }

                case R.id.bottom_nav_def_directory: {

                    // Directory, traffic and directions all get the current position and country
                    // code; traffic also gets showMenuButton.
                    Intent intent = new Intent(mContext, BusinessDirectoryActivity.class);
                    intent.putExtra("longitude", SDBlackboard.currentLongitude);
                    intent.putExtra("latitude", SDBlackboard.currentLatitude);
                    intent.putExtra("countryCode", SDBlackboard.currentCountryCode);

                    ((Activity) mContext).finish();
                    overridePendingTransition(0, 0);
                    mContext.startActivity(intent);
                    overridePendingTransition(0, 0);
                    return true;
                }

                case R.id.bottom_nav_def_traffic: {

                    Intent intent = new Intent(mContext, TrafficCameraActivityV2.class);
                    intent.putExtra("longitude", SDBlackboard.currentLongitude);
                    intent.putExtra("latitude", SDBlackboard.currentLatitude);
                    intent.putExtra("countryCode", SDBlackboard.currentCountryCode);
                    intent.putExtra("showMenuButton", true);

                    ((Activity) mContext).finish();
                    overridePendingTransition(0, 0);
                    mContext.startActivity(intent);
                    overridePendingTransition(0, 0);
                    return true;
                }

                case R.id.bottom_nav_def_directions: {

                    Intent intent = new Intent(mContext, DirectionActivity.class);
                    intent.putExtra("longitude", SDBlackboard.currentLongitude);
                    intent.putExtra("latitude", SDBlackboard.currentLatitude);
                    intent.putExtra("countryCode", SDBlackboard.currentCountryCode);

                    ((Activity) mContext).finish();
                    overridePendingTransition(0, 0);
                    mContext.startActivity(intent);
                    overridePendingTransition(0, 0);
                    return true;
                }

            }

            // Unknown item IDs are not selected.
            return false;
        }
    };
}
