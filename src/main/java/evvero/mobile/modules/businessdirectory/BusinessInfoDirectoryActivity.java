/*
 * Shows one business category in two switchable lists. One is a paged listing in a RecyclerView,
 * loaded by BusinessListingService. The other is a nearby-results ListView, loaded by
 * NearbyService, with swipe-to-refresh. initData reads the launching item, fills the listing and
 * nearby query fields through resultSelected, picks a search centre, then asks MapInfoFragment to
 * open the nearby tab, polling until the fragment reports it is ready. The fragment's callback
 * switches between the two lists, and each list's loader uses its own service field as a
 * one-request-at-a-time guard. Image downloads are tracked in mImageServices so they are
 * deduplicated by tag, and onDestroy aborts them together with both services.
 */
package evvero.mobile.modules.businessdirectory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.Action;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.SDStory;
import evvero.mobile.core.service.HttpImageService;
import evvero.mobile.core.ui.LoadMoreCellRecyclerView;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemDivider;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.businesslisting.BusinessListingCell;
import evvero.mobile.modules.businesslisting.service.BusinessListingService;
import evvero.mobile.modules.businesslisting.service.BusinessListingServiceInput;
import evvero.mobile.modules.businesslisting.service.BusinessListingServiceOutput;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.core.adapter.LocationBusinessAdapter;
import evvero.mobile.modules.core.adapter.LocationBusinessCell;
import evvero.mobile.modules.core.adapter.LocationBusinessTipsAdapter;
import evvero.mobile.modules.core.adapter.LocationBusinessTipsNearbyAdapter;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.imagepreview.LocationBusinessImagePreviewActivity;
import evvero.mobile.modules.locationdetail.bus.BusArrivalActivityV2;
import evvero.mobile.modules.locationdetail.businessin.BusinessInActivityV2;
import evvero.mobile.modules.locationdetail.businessin.SendFeedbackCellSmall;
import evvero.mobile.modules.locationdetail.erp.ErpDetailActivityV2;
import evvero.mobile.modules.locationdetail.expresswayexit.ExpressWayExitActivityV2;
import evvero.mobile.modules.locationdetail.trafficcam.TrafficCameraLocationDetailActivityV2;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.map.MapInfoFragment;
import evvero.mobile.modules.nearby.NearbyActivityThree;
import evvero.mobile.modules.nearby.service.NearbyService;
import evvero.mobile.modules.nearby.service.NearbyServiceInput;
import evvero.mobile.modules.nearby.service.NearbyServiceOutput;
import evvero.mobile.modules.search.SearchResultItem;
import evvero.mobile.modules.search.service.SearchServiceOutput;
import evvero.mobile.modules.trafficcamera.TrafficCameraActivityV2;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SDMapSideMenuLayout;
import evvero.mobile.service.SDFacebookImageService;
import evvero.mobile.service.SDHttpImageService;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;

/**
 * Acts as the fragment's listener and as the swipe-refresh listener, so the fragment tabs and the
 * pull gesture both reach the same nearby-loading state (mService, nearbyItemCounter,
 * haveSetNoDataFound).
 */
public class BusinessInfoDirectoryActivity extends SDActivity implements MapInfoFragment.OnMapInfoFragmentInteractionListener
        , SwipeRefreshLayout.OnRefreshListener
{

    /**
     * In-flight image downloads for the nearby list. Each one removes itself on success, failure
     * or abort. The list is scanned by tag to skip duplicate requests and is aborted as a whole in
     * onDestroy.
     */
    private ArrayList<SDHttpImageService> mImageServices = new ArrayList<SDHttpImageService>();
    private BottomNavigationView bottomNavigationView;
    private MapInfoFragment fragmentInfoDirectory;
    private RecyclerView recyclerInfoDirectory;
    private SdRecyclerViewAdapter adapterInfoDirectory;
    private View mSideMenuBlocker;
    private SDMapSideMenuLayout mSideMenuLayout;
    private Button BackButton;
    private ImageButton BackButtonWhite;
    private TextView TitleBar;
    /**
     * Backing list shared by reference with adapterInfoDirectory. Its size is the offset for the
     * next listing page, so any extra row left in it (load-more or feedback cell) would shift that
     * offset.
     */
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> infoDirectoryList = new ArrayList<>();
    /**
     * A single shared instance, so onFailed's contains() check can tell whether the load-more row
     * is already showing.
     */
    private LoadMoreCellRecyclerView loadMoreCell = new LoadMoreCellRecyclerView();
    /**
     * Set only by the fragment's fragmentInfoReady callback. initData and retryNearbyClick wait
     * for it before driving the fragment.
     */
    private boolean fragmentReady = false;

    /**
     * Non-null while a listing page request runs. downloadListing starts nothing while it is set,
     * and every outcome callback clears it.
     */
    private BusinessListingService businessListingService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the layout inflates with this style.
        // Passing false keeps theme attributes that are already set.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_info_directory);
        // Order matters: initLayout finds the views and sets mContext and mKmRange, initEvent
        // builds mListAdapter from those, and initData then drives the fragment whose callbacks
        // use both.
        initialize();
    }

    private void initialize(){
        initLayout();
        initEvent();
        initData();
    }

    private RelativeLayout nearbyLayout;
    private void initLayout(){
        mSideMenuLayout = findViewById(R.id.side_menu);
        mSideMenuBlocker = findViewById(R.id.side_menu_blocker);
        BackButton = findViewById(R.id.BackButton);
        BackButtonWhite = findViewById(R.id.BackButtonWhite);
        TitleBar = findViewById(R.id.TitleBar);
        recyclerInfoDirectory = findViewById(R.id.recyclerInfoDirectory);
        nearbyLayout = findViewById(R.id.nearbyLayout);

        mListView = findViewById(R.id.ListView);
        mLoadingIndicator = findViewById(R.id.LoadingIndicator);
        // The 30 km radius is used both in the nearby query and in the no-data message. It must be
        // set here, before initEvent passes it to the adapter's constructor.
        mKmRange = 30;
        fromSwipeRefresh = false;
        haveSetNoDataFound = false;

        // The fragment is declared in the layout, so this lookup only works after setContentView.
        fragmentInfoDirectory = (MapInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentInfoDirectory);

        // The wrapper class below swallows IndexOutOfBoundsException during layout, because this
        // list is cleared and refilled while the adapter is attached.
        recyclerInfoDirectory.setLayoutManager(new LinearLayoutManagerWrapper(this, RecyclerView.VERTICAL, false));

        // The adapter keeps infoDirectoryList itself, so later add, remove and clear calls show
        // only after notifyDataSetChanged.
        adapterInfoDirectory = new SdRecyclerViewAdapter(infoDirectoryList, recyclerInfoDirectory);
        recyclerInfoDirectory.setAdapter(adapterInfoDirectory);

        recyclerInfoDirectory.addItemDecoration(new SdRecyclerViewItemDivider(this));

        // Must be set before initEvent, whose listeners and adapter constructor use mContext.
        mContext = this;

        bottomNavigationView = findViewById(R.id.bottomNavigationDefaultDirectory);
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Marks the directory item as current. The listener's bottom_nav_def_directory case only
        // returns true, so this selection starts no other screen.
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_def_directory);

        // Posted so it runs after the first layout pass; before that the measured sizes are still
        // 0. The bar only serves as a size template for the fragment's action buttons and is
        // hidden once measured.
        bottomNavigationView.post(new Runnable(){
            @Override
            public void run(){
                int height = bottomNavigationView.getMeasuredHeight();
                int width = bottomNavigationView.getMeasuredWidth();

                // The fragment's action row gets 70% of the bar height; for a 56 px bar,
                // Math.round(39.2) gives 39 px.
                height = Math.round(height * 0.7f);

                fragmentInfoDirectory.setLayoutActionsHeightForDirectoryInfo(height);
                fragmentInfoDirectory.setButtonWidthForDirectoryInfo(width);

                bottomNavigationView.setVisibility(View.GONE);
            }
        });

        //swipe
        mSwipeRefreshLayout = findViewById(R.id.nearby_swipe_container);
        // Pulling the list calls onRefresh, which reloads the nearby list from the first page.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary_red_dark
                , R.color.primary_red
                , R.color.primary_brown
                , R.color.primary_yellow);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each call toggles the side menu. Returning false means no options menu is ever shown.
        if(mSideMenuLayout.getIsMenuOpen()) mSideMenuLayout.slideClose(); else mSideMenuLayout.slideOpen();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
    }

    @Override
    public void onPause() {
        // Called on both sides of super.onPause so that no exit animation is played whichever call
        // the platform honours.
        overridePendingTransition(0, 0);
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed(){
        // Back simply finishes, the same as both back buttons and the side menu paths.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Aborting and nulling both services means their callbacks no longer drive the destroyed
        // views through the guards in downloadNearbyData and downloadListing.
        if (mService != null) {
            mService.abort();
            mService = null;
        }
        if (businessListingService != null) {
            businessListingService.abort();
            businessListingService = null;
        }
        // Iterates over a copy because each service's onAborted removes itself from
        // mImageServices, which would change the list being looped over.
        for (SDHttpImageService service : new ArrayList<SDHttpImageService>(mImageServices)) {
            service.abort();
        }
        mImageServices.clear();
        super.onDestroy();
    }

    @Override
    public MapInfoFragment.MapInfoFragmentCallback onAttachMapInfoFragment() {
        // Of these callbacks, only fragmentInfoReady, onNearbyClicked and onInfoDirectoryClicked
        // act. The rest are no-ops here.
        return new MapInfoFragment.MapInfoFragmentCallback() {
            @Override
            public void onSaveClicked() {

            }

            @Override
            public void onInfoRequestCollapse() {

            }

            @Override
            public void onInfoRequestClose() {

            }

            @Override
            public void onInfoRequestExpand() {

            }

            @Override
            public void onToggleMapView() {

            }

            @Override
            public void reloadBottomBanner() {

            }

            @Override
            public void fragmentInfoReady() {
                fragmentReady = true;
            }


            @Override
            public void onNearbyClicked() {
                // Shows the nearby list in place of the listing. The reset below is needed because
                // downloadNearbyData does nothing while mService is set or once the no-data
                // message has been shown, and it pages from nearbyItemCounter.
                recyclerInfoDirectory.setVisibility(View.GONE);
                nearbyLayout.setVisibility(View.VISIBLE);

                // The adapter is given the current radius, but its km-range control is hidden, so
                // the radius cannot be changed from this screen.
                mListAdapter.setKmRange(mKmRange);
                mListAdapter.hideKmRange(true);

                if (mService != null) {
                    mService.abort();
                    mService = null;
                }

                mListAdapter.clear();
                nearbyItemCounter = 0;
                haveSetNoDataFound = false;

                downloadNearbyData();

            }


            @Override
            public void onInfoDirectoryClicked() {
                // Clearing the list resets the next page offset to 0. downloadListing starts a
                // request only if no listing request is already running.
                recyclerInfoDirectory.setVisibility(View.VISIBLE);
                nearbyLayout.setVisibility(View.GONE);

                infoDirectoryList.clear();
                downloadListing();
            }
        };
    }

    /**
     * True only after a refresh has replaced the search centre with the stored user position. It
     * selects the "of your location" wording of the no-data message.
     */
    private boolean fromSwipeRefresh;
    @Override
    public void onRefresh() {
        // The stored position replaces the search centre only when both values are non-zero. Only
        // then does the no-data message switch to the "of your location" wording. The no-data
        // message is always allowed to show again.
        double longitude = SDPreferences.getInstance().getUserPosLong();
        double latitude = SDPreferences.getInstance().getUserPosLat();

        if(longitude != 0 && latitude != 0) {
            mLongitude = longitude;
            mLatitude = latitude;
            fromSwipeRefresh = true;
        }
        haveSetNoDataFound = false;

        // An in-flight request would block downloadNearbyData and would append results from the
        // old offset, so it is aborted before the list and counter are reset.
        if(mService != null) {
            mService.abort();
            mService = null;
        }

        mListAdapter.clear();
        nearbyItemCounter = 0;

        downloadNearbyData();
    }

    private void initEvent(){
        BackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSideMenuLayout.setOnSlideOpen(new Action() {
            @Override
            public void execute() {
                mSideMenuBlocker.setVisibility(View.VISIBLE);
            }
        });

        mSideMenuLayout.setOnSlideClose(new Action() {
            @Override
            public void execute() {
                mSideMenuBlocker.setVisibility(View.GONE);
            }
        });

        mSideMenuBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSideMenuLayout.touchExecutor(event);
                return true;
            }
        });

        // A tap on the load-more row removes it first, so the list size again equals the number of
        // listing cells and can serve as the next offset. This relies on the row being the last
        // item, which is where onSuccess and onFailed append it.
        loadMoreCell.setOnLoadMoreListener(new LoadMoreCellRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                infoDirectoryList.remove(infoDirectoryList.size()-1);
                downloadListing();
            }
        });


        // These four listeners are kept in fields and attached to every BusinessListingCell that
        // downloadListing creates.
        callback = new LocationBusinessCell.CallButtonClickListener() {
            @Override
            public void onCallButtonClicked(LocationBusinessServiceOutput item) {
                SDActivityHelper.startActivityDialPhone(mContext, item);
            }
        };

        whatsappback = new LocationBusinessCell.WhatsappButtonClickListener() {
            @Override
            public void onWhatsappButtonClicked(LocationBusinessServiceOutput item) {
                SDActivityHelper.startActivityWhatsapp(mContext, item);
            }
        };

        ticketback = new LocationBusinessCell.TicketButtonClickListener() {
            @Override
            public void onTicketButtonClicked(LocationBusinessServiceOutput item) {
                SDActivityHelper.startActivityWebView(mContext, item, "bizdirectory", item.companyID);
            }
        };

        cellCallback = new LocationBusinessCell.MainLayoutClickListener() {
            @Override
            public void onCellClickListener(LocationBusinessServiceOutput item) {
                SDActivityHelper.startBusinessDetailActivity(mContext, item);
            }
        };

        // The adapter starts with the 30 km radius set in initLayout.
        mListAdapter = new LocationBusinessTipsNearbyAdapter<>(mContext, mKmRange);
        if (mListView != null) mListView.setAdapter(mListAdapter);
        // The cast holds because downloadNearbyData adds only NearbyServiceOutput items to this
        // adapter.
        mListAdapter.setOnImageNotFoundListener(new LocationBusinessAdapter.OnImageNotFoundListener() {
            @Override
            public void onImageNotFound(LocationBusinessServiceOutput item, int position, int width, int height) {
                downloadImage((NearbyServiceOutput)item, width, height);
            }
        });
        // Scrolling to the end asks for the next page. downloadNearbyData ignores the request
        // while a page is loading or when everything is already loaded.
        mListAdapter.setOnLoadMoreListener(new LocationBusinessAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreList() {
                downloadNearbyData();
            }
        });

        mListAdapter.setOnTipsPhotoNotFoundListener(new LocationBusinessTipsAdapter.OnTipsPhotoNotFoundListener() {
            @Override
            public void onTipsPhotoNotFound(int position, int width, int height) {
                downloadFacebookPhoto(position, width, height);
            }
        });

        mListAdapter.setOnImageClickedListener(new LocationBusinessAdapter.OnImageClickedListener() {
            @Override
            public void onImageClicked(LocationBusinessServiceOutput item, int position, Bitmap bitmap) {
                locationBusinessImageClicked(item, bitmap);
            }
        });

        // Left empty, so tapping the radius control does nothing; onNearbyClicked also hides it.
        mListAdapter.setOnKmRangeClickListener(new LocationBusinessTipsNearbyAdapter.OnKmRangeClickListener() {
            @Override
            public void onKmRangeClicked() {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap at position getItemSize() is not an item and is ignored. Other positions
                // open the map with a pin and the detail screen for that item.
                if (mListAdapter.getItemSize() != position) {
                    LocationBusinessServiceOutput item = (LocationBusinessServiceOutput) mListAdapter.getItem(position);
                    Intent intent = new Intent(mContext, MapActivity.class);
                    // NEW_TASK together with CLEAR_TASK clears the current task before MapActivity
                    // starts, and this activity also finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("data", (Parcelable) item);
                    intent.putExtra("pinLongitude", item.longitude);
                    intent.putExtra("pinLatitude", item.latitude);
                    intent.putExtra("pinTitle", item.venue);

                    // Items of type 2 open the business detail screen. Otherwise each listed
                    // categoryID picks its own detail screen, and any other category falls back to
                    // BusinessInActivityV2.
                    if (item.type == 2) {
                        intent.putExtra("pinActivityClass", BusinessDetailActivityV3.class);
                    } else {
                        if (item.categoryID == 1118) {
                            intent.putExtra("pinActivityClass", TrafficCameraLocationDetailActivityV2.class);
                        } else if (item.categoryID == 93) {
                            intent.putExtra("pinActivityClass", BusArrivalActivityV2.class);
                        } else if (item.categoryID == 29) {
                            intent.putExtra("pinActivityClass", ExpressWayExitActivityV2.class);
                        } else if (item.categoryID == 28) {
                            intent.putExtra("pinActivityClass", ErpDetailActivityV2.class);
                        } else {
                            intent.putExtra("pinActivityClass", BusinessInActivityV2.class);
                        }
                    }
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * The thumbnail travels as a Parcelable Bitmap extra next to the item, and the preview fades
     * in over this screen.
     */
    private void locationBusinessImageClicked(LocationBusinessServiceOutput item, Bitmap bitmap) {
        Intent intent = new Intent(mContext, LocationBusinessImagePreviewActivity.class);
        intent.putExtra("thumbnail", bitmap);
        intent.putExtra("data", (Parcelable) item);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Fetches a tip author's photo keyed by tipsUserID(pos). Unlike downloadImage, a failure
     * stores the bundled placeholder under the same key, so the row still gets an image.
     */
    private void downloadFacebookPhoto(final int pos, final int width, final int height) {
        // Check if already exists download service
        for(final HttpImageService service : mImageServices) {
            if (service.tag.equals(mListAdapter.tipsUserID(pos))) return;
        }

        String fullURL = mListAdapter.generateUserPhotoURL(pos, width, height);
        // A null URL starts nothing, and nothing is stored for that user.
        if (fullURL != null) {
            SDFacebookImageService service = new SDFacebookImageService(fullURL, width, height) {
                @Override
                public void onSuccess(Bitmap response) {
                    mListAdapter.putImage(mListAdapter.tipsUserID(pos), response);
                    mImageServices.remove(this);
                    mListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(Exception e) {
                    Bitmap defaultThumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_thumb);
                    mListAdapter.putImage(mListAdapter.tipsUserID(pos), defaultThumbnail);
                    mImageServices.remove(this);
                    mListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onAborted(Exception e) {
                    mImageServices.remove(this);
                }

            };
            // The tag is set before the service joins mImageServices, so a repeated request for
            // the same user finds it and returns early.
            service.tag = mListAdapter.tipsUserID(pos);
            mImageServices.add(service);
            service.executeAsync();
        }
    }

    /**
     * Fetches a nearby item's image keyed by uniqueID. A failure stores nothing, so a later
     * onImageNotFound for the same item can try again.
     */
    private void downloadImage(final NearbyServiceOutput item, final int width, final int height) {
        // Check if already exists download service
        for(final HttpImageService service : mImageServices) {
            if (service.tag.equals(item.uniqueID)) return;
        }

        String fullURL = item.generateImageURL(mContext, width, height);
        if (fullURL != null) {
            SDHttpImageService service = new SDHttpImageService(fullURL) {
                @Override
                public void onSuccess(Bitmap response) {
                    mListAdapter.putImage(item.uniqueID, response);
                    mImageServices.remove(this);
                    mListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(Exception e) {
                    mImageServices.remove(this);
                }

                @Override
                public void onAborted(Exception e) {
                    mImageServices.remove(this);
                }
            };
            // The tag is set before the service is added, so the duplicate check above sees it
            // while the download runs.
            service.tag = item.uniqueID;
            mImageServices.add(service);
            service.executeAsync();
        }
    }

    private LocationBusinessCell.CallButtonClickListener callback;
    private LocationBusinessCell.WhatsappButtonClickListener whatsappback;
    private LocationBusinessCell.TicketButtonClickListener ticketback;
    private LocationBusinessCell.MainLayoutClickListener cellCallback;

    /**
     * A LinearLayoutManager that logs and drops IndexOutOfBoundsException from onLayoutChildren,
     * and turns predictive item animations off.
     */
    public class LinearLayoutManagerWrapper extends LinearLayoutManager {

        public LinearLayoutManagerWrapper(Context context) {
            super(context);
        }

        public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.d("SingaporeMap", "got IOOBE in RecyclerView");
            }
        }

        /**
         * With predictive animations off, the layout manager does no pre-layout pass against the
         * adapter's earlier item positions.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

    }

    /**
     * The launching intent must carry a Parcelable "item"; a missing extra would make item null.
     * "title", "countryCode", "longitude" and "latitude" are optional.
     */
    private void initData(){

        Intent intent = getIntent();

        LocationBusinessServiceOutput item = intent.getParcelableExtra("item");

        // populateData is called before any of the item's fields or hashData entries are read
        // below.
        item.populateData();
        // Posts an event URL built from the item's "v" and "cat" hashData entries, using the
        // default parameters.
        SDStory.post(URLFactory.createGantBusinessCategory(item.hashData.get("v"), item.hashData.get("cat")), SDStory.createDefaultParams());

        String title = intent.getStringExtra("title");
        fragmentInfoDirectory.setTitle(title);
        TitleBar.setText(title);

        // Wraps the item as a search result so resultSelected can fill the listing query fields
        // and hand the item to the fragment.
        resultSelected(new SearchResultItem(item, null, 0, false));

        // feedbackFor stays empty unless both venue and address are present. For example, venue
        // "A", unit "#01-02" and address "1 Road" give "A, #01-02, 1 Road". The unit is left out
        // when the address already contains it.
        feedbackFor = "";
        if (item.venue != null && item.venue.length() > 0 && item.address != null && item.address.length() > 0) {
            if (item.unitNo != null && item.unitNo.length() > 0) {
                if (item.address.contains(item.unitNo) == false) {
                    feedbackFor = item.venue + ", " + item.unitNo + ", " + item.address;
                } else {
                    feedbackFor = item.venue + ", " + item.address;
                }
            } else {
                feedbackFor = item.venue + ", " + item.address;
            }

        }

        mCountryCode = intent.getStringExtra("countryCode");
        mLongitude = intent.getDoubleExtra("longitude", 0.0);
        mLatitude = intent.getDoubleExtra("latitude", 0.0);
        // If either coordinate from the intent is 0, the stored user position is used, but only
        // when both of its values are non-zero. Otherwise the intent values are kept, even if one
        // is 0.
        if (mLongitude == 0 || mLatitude== 0) {
            double longitude = SDPreferences.getInstance().getUserPosLong();
            double latitude = SDPreferences.getInstance().getUserPosLat();
            if (longitude != 0 && latitude != 0) {
                mLongitude = longitude;
                mLatitude = latitude;
            }
        }
        // Nearby pages hold 50 results, the same page size resultSelected uses for the listing.
        mLimit = 50;
        mCategoryType = 0;

        // The fragment may not have reported ready yet at this point in onCreate; in that case the
        // click is retried later.
        if(fragmentReady){
            fragmentInfoDirectory.clickNearby();
        }else {
            retryNearbyClick();
        }
    }

    /**
     * Re-posts itself every 1000 ms on the recycler view's handler for as long as fragmentReady
     * stays false, and then clicks the fragment's nearby action once.
     */
    private void retryNearbyClick(){
        recyclerInfoDirectory.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(fragmentReady){
                    fragmentInfoDirectory.clickNearby();
                }else{
                    retryNearbyClick();
                }
            }
        }, 1000L);
    }

    private LocationBusinessServiceOutput lastSearchServiceOutput;

    /**
     * These listing query inputs are set only by resultSelected when directory_type is "all".
     * Otherwise they keep their defaults, 0 or null.
     */
    private int type;
    private int categoryID;
    private int stateID;
    private String countryCode;
    private int limit;
    private String feedbackFor;
    /**
     * Rebuilds the item as a SearchServiceOutput from its hashData. A directory_type of "all", in
     * any case, fixes type to 2, takes the country and category from the item and also copies type
     * and category into the nearby fields mType and mCategoryID. The fragment receives the output
     * in every case.
     */
    private void resultSelected(SearchResultItem item) {
        lastSearchServiceOutput = new SearchServiceOutput(item.searchServiceOutput.hashData);
        String directoryType = lastSearchServiceOutput.hashData.get("directory_type");
        if (directoryType!=null && directoryType.compareToIgnoreCase("all")==0){
            countryCode = lastSearchServiceOutput.countryCode;
            type = 2;

            mType = type;
            mCategoryID = lastSearchServiceOutput.categoryID;
            categoryID = mCategoryID;
            stateID = 0;
            limit = 50;

            infoDirectoryList.clear();
        }
        fragmentInfoDirectory.setSearchServiceOutput(lastSearchServiceOutput, true);
    }


    /**
     * Inputs to NearbyServiceInput. initData and onRefresh set the centre, and resultSelected sets
     * type and category.
     */
    private int mType;
    private int mCategoryID;
    private int mCategoryType;
    private String mCountryCode;
    private double mLongitude;
    private double mLatitude;
    private int mKmRange;
    private int mLimit;
    private NearbyService mService;
    private Context mContext;

    private LocationBusinessTipsNearbyAdapter mListAdapter;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mLoadingIndicator;

    /**
     * Number of results received since the last reset, without the banner copy. It is the offset
     * for the next nearby page.
     */
    private int nearbyItemCounter;
    /**
     * Once the no-data message is shown, this blocks further nearby fetches until onNearbyClicked
     * or onRefresh clears it.
     */
    private boolean haveSetNoDataFound;
    /**
     * Fetches the next page of nearby results into mListAdapter. At most one request runs at a
     * time (mService is non-null while one is in flight). Nothing is fetched once everything is
     * loaded or once the no-data message has been shown. The offset is nearbyItemCounter, the
     * results received without the banner row, so the caller must clear the adapter and reset
     * nearbyItemCounter before starting over.
     */
    private void downloadNearbyData() {
        if(mService == null) {
            // A fetch goes ahead when nothing is loaded yet, the total is still unknown, or fewer
            // rows are held than getTotalItem. That total includes one row for the banner.
            if(mListAdapter == null || mListAdapter.getItemSize() <= 0 || mListAdapter.getTotalItem() <= 0 || mListAdapter.getItemSize() < mListAdapter.getTotalItem()) {
                if (!haveSetNoDataFound) {
                    NearbyServiceInput input = new NearbyServiceInput(mCountryCode, mType, mLongitude, mLatitude, mKmRange, nearbyItemCounter, mLimit, mCategoryID, mCategoryType);

                    mService = new NearbyService(input) {
                        @Override
                        public void onReceiveTotal(long total) {
                            // For example, a server total of 10 is stored as 11. A total of 0
                            // leaves the adapter's count as it is, and onSuccess then shows the
                            // no-data message.
                            if (total > 0) {
                                mListAdapter.setTotalItem(total + 1); // Increase total for banner
                                mListAdapter.setNoDataFound(false, "");
                            }
                        }

                        @Override
                        public void onReceiveData(NearbyServiceOutput item) {
                            mLoadingIndicator.setVisibility(View.GONE);
                            // The counter is incremented before the banner checks below, so it
                            // already counts this result when they run.
                            nearbyItemCounter++;

                            item.isBanner = false;

                            // Both listeners are registered again for every result. Each
                            // registration is identical, so the last one simply stays in effect.
                            mListAdapter.setOnCallButtonClickedListener(new LocationBusinessAdapter.OnCallButtonClickedListener() {
                                @Override
                                public void onCallButtonClicked(LocationBusinessServiceOutput item, int position, String title) {
                                    callButtonClicked(item, title);
                                }
                            });

                            mListAdapter.setOnWhatsappClickedListener(new LocationBusinessAdapter.OnWhatsappButtonClickedListener() {
                                @Override
                                public void onWhatsappButtonClicked(LocationBusinessServiceOutput item) {
                                    SDActivityHelper.startActivityWhatsapp(BusinessInfoDirectoryActivity.this, item);
                                }
                            });

                            mListAdapter.addItem(item);
                            // The banner row is this result added a second time with isBanner set.
                            // When the total is 2 (a single result) the lone result is copied, and
                            // when it is 3 or more the second result is copied right after itself.
                            if (mListAdapter.getTotalItem() == 2) {
                                item.isBanner = true;
                                mListAdapter.addItem(item);
                            } else if (mListAdapter.getTotalItem() >= 3 && nearbyItemCounter == 2) {
                                item.isBanner = true;
                                mListAdapter.addItem(item);
                            }
                        }

                        @Override
                        public void onSuccess(SDHttpServiceOutput<NearbyServiceOutput> response) {
                            mService = null;
                            mLoadingIndicator.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            // Only the first empty response sets the message, built from the title
                            // bar. For example, title "Cafes" with a 30 km radius gives "No Cafes
                            // found within 30km".
                            if (mListAdapter.getItemSize() == 0 && haveSetNoDataFound == false) {
                                String title = "No " + TitleBar.getText();

                                if (TitleBar.getText().toString().contains("Things to Do in SG")) {
                                    title = "No Things to Do";
                                }

                                if (fromSwipeRefresh) {
                                    mListAdapter.setNoDataFound(true, title + " found within " + mKmRange + "km of your location");
                                } else {
                                    mListAdapter.setNoDataFound(true, title + " found within " + mKmRange + "km");
                                }

                                haveSetNoDataFound = true;
                            }

                            if (mListAdapter.getItemSize() > 0) {
                                // This uses the listing field categoryID set by resultSelected,
                                // not mCategoryID. Those two categories get no phone-call button
                                // in the nearby list.
                                if (categoryID == 11376 || categoryID == 11377) {
                                    mListAdapter.hidePhoneCall(true);
                                }
                            }

                            mListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailed(Exception e) {
                            // Clearing mService lets a later load-more or refresh retry the same
                            // offset. No message is shown on failure.
                            mService = null;
                            mLoadingIndicator.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onAborted(Exception e) {
                            mService = null;
                            mLoadingIndicator.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);


                        }
                    };
                    // The spinner is shown only for the first page, and onReceiveData or any
                    // outcome callback hides it again.
                    if (mListAdapter.getItemSize() == 0) mLoadingIndicator.setVisibility(View.VISIBLE);
                    mService.executeAsync();
                }
            }
        }
    }

    /**
     * Posts a call event with the company ID, the phone number and the origin
     * "business_listing_nearby", then opens the dialer with the number filled in; ACTION_DIAL does
     * not place the call itself.
     */
    private void callButtonClicked(LocationBusinessServiceOutput item, String title) {
        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.phoneNumber));

        HashMap<String, String> data = SDStory.createDefaultParams();
        data.put("c_id", Integer.toString(item.companyID));
        data.put("c_pid", item.phoneNumber);
        data.put("opg", "business_listing_nearby");

        SDStory.post(URLFactory.createGantBusinessCall(item.companyID+""), data);
        startActivity(call);
    }

    /**
     * The last total reported by BusinessListingService. onSuccess compares it with the list size
     * to decide whether more pages remain.
     */
    private long totalData;
    private void downloadListing(){
        if(businessListingService == null){
            // The offset is the list size, so the list must hold only listing cells at this point.
            // The load-more listener removes its row first, and onInfoDirectoryClicked clears the
            // list.
            int offset = infoDirectoryList.size();

            BusinessListingServiceInput input = new BusinessListingServiceInput(countryCode, type, categoryID, stateID, offset, limit);

            businessListingService = new BusinessListingService(input) {
                @Override
                public void onSuccess(SDHttpServiceOutput<BusinessListingServiceOutput> response) {
                    // For example, with a total of 120 and a page size of 50, the load-more row
                    // follows 50 and then 100 cells, and is not added once all 120 are present.
                    if(totalData != infoDirectoryList.size()){
                        infoDirectoryList.add(loadMoreCell);
                    }

                    // An empty category shows only the feedback cell, with the text prefilled from
                    // feedbackFor.
                    if(totalData == 0){
                        infoDirectoryList.add(new SendFeedbackCellSmall(mContext, "To submit / edit business, click here.", feedbackFor));
                    }
                    adapterInfoDirectory.notifyDataSetChanged();
                    // Cleared only after the adapter is notified, so a new request can start once
                    // this page is on screen.
                    businessListingService = null;
                }

                @Override
                public void onReceiveTotal(long total) {
                    totalData = total;
                }

                @Override
                public void onReceiveData(BusinessListingServiceOutput item) {
                    BusinessListingCell cell = new BusinessListingCell(mContext, item);
                    // Cells of this one category are shown in offer-page mode.
                    if(categoryID == 11342){
                        cell.setOfferPage(true);
                    }

                    // The flag is shared by every listing cell, so it is set for each listing,
                    // not only for the categories that hide the call button.
                    cell.hideCallButton(categoryID == 11376 || categoryID == 11377);

                    // The listeners from initEvent let each cell dial, open the messaging app,
                    // open the web view, or open the business detail screen.
                    cell.setCallButtonClickListener(callback);
                    cell.setWhatsappButtonClickListener(whatsappback);
                    cell.setTicketButtonClickListener(ticketback);
                    cell.setCellCallback(cellCallback);
                    infoDirectoryList.add(cell);
                }

                @Override
                public void onFailed(Exception e) {
                    businessListingService = null;
                    // After a failed page the load-more row is appended so the user can retry,
                    // unless every item is already loaded or the row is already in the list.
                    if(totalData != infoDirectoryList.size() && !infoDirectoryList.contains(loadMoreCell)){
                        infoDirectoryList.add(loadMoreCell);
                        adapterInfoDirectory.notifyDataSetChanged();
                    }
                }

                @Override
                public void onAborted(Exception e) {
                    // An aborted request only clears the guard; the list is left as it is.
                    businessListingService = null;
                }
            };
            businessListingService.executeAsync();
        }
    }

    /**
     * Every item other than directory starts its screen, finishes this activity and returns true.
     * Directions, nearby and traffic pass the current SDBlackboard position and country, traffic
     * also passes showMenuButton, and home starts MapActivity without extras. A null mContext
     * returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            if (mContext != null) {
                switch (item.getItemId()) {
                    case R.id.bottom_nav_def_directions:
                        Intent directionsActivity = new Intent(mContext, DirectionActivity.class);
                        directionsActivity.putExtra("longitude", SDBlackboard.currentLongitude);
                        directionsActivity.putExtra("latitude", SDBlackboard.currentLatitude);
                        directionsActivity.putExtra("countryCode", SDBlackboard.currentCountryCode);
                        mContext.startActivity(directionsActivity);
                        ((Activity)mContext).finish();
                        return true;
                    case R.id.bottom_nav_def_directory:
                        return true;
                    case R.id.bottom_nav_def_nearby:
                        Intent nearbyActivity = new Intent(mContext, NearbyActivityThree.class);
                        nearbyActivity.putExtra("longitude", SDBlackboard.currentLongitude);
                        nearbyActivity.putExtra("latitude", SDBlackboard.currentLatitude);
                        nearbyActivity.putExtra("countryCode", SDBlackboard.currentCountryCode);
                        mContext.startActivity(nearbyActivity);
                        ((Activity)mContext).finish();
                        return true;
                    case R.id.bottom_nav_def_traffic:
                        Intent trafficActivity = new Intent(mContext, TrafficCameraActivityV2.class);
                        trafficActivity.putExtra("longitude", SDBlackboard.currentLongitude);
                        trafficActivity.putExtra("latitude", SDBlackboard.currentLatitude);
                        trafficActivity.putExtra("countryCode", SDBlackboard.currentCountryCode);
                        trafficActivity.putExtra("showMenuButton", true);
                        mContext.startActivity(trafficActivity);
                        ((Activity)mContext).finish();
                        return true;
                    case R.id.bottom_nav_def_home:
                        Intent homeActivity = new Intent(mContext, MapActivity.class);
                        mContext.startActivity(homeActivity);
                        ((Activity)mContext).finish();
                        return true;
                }
            }
            return false;
        }

    };
}
