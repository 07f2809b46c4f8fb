/*
 * Shows the step-by-step directions between two locations for one travel mode (driving, taxi, bus,
 * or bus and train), with ad banners below. onCreate binds the views, reads the trip from the
 * launching Intent and starts one asynchronous journey request; its success handler stores the
 * reply in mData and fills three views from it: the mode's summary header, the list of alternative
 * routes, and the numbered step list. The shared mSelectedRouteIndex picks which route all three
 * show; picking an alternative changes it and rebuilds them. Tapping a step opens
 * DirectionMapActivity with the whole reply, and bus steps can fetch live arrival times.
 */
package evvero.mobile.modules.direction;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.service.DirectionDetailService;
import evvero.mobile.modules.direction.service.DirectionDetailServiceInput;
import evvero.mobile.modules.direction.service.DirectionDetailServiceOutput;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceInputV2;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceOutputV2;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceV2;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;

/**
 * Every populate method reads mData, so they can run only after downloadJourneyDetail has
 * succeeded at least once.
 */
public class DirectionListActivityV2 extends SDActivity {

    /**
     * Travel modes, read from the "method" extra and passed on to DirectionMapActivity; each value
     * also picks the header layout and the request's route type and transport mode.
     */
    public static final int METHOD_DRIVING = 0;
    public static final int METHOD_TAXI = 1;
    public static final int METHOD_BUS = 2;
    public static final int METHOD_BUS_TRAIN = 3;

    /**
     * Fixed positions in mData.arrayOfTaxiFare that populateHeader reads for the taxi fare lines.
     */
    public static final int FARE_APPROXIMATE = 0;
    public static final int FARE_METERED = 1;
    public static final int FARE_FLAGDOWN = 2;

    /**
     * Only one of these three headers is visible at a time; setLayoutForMethod chooses it from the
     * travel mode.
     */
    private RelativeLayout mLayoutDirectionListDrivingHeader;
    private RelativeLayout mLayoutDirectionListTaxiHeader;
    private RelativeLayout mLayoutDirectionListBusTrainHeader;

    private TextView mTextViewErpPrice;
    private TextView mTextViewRouteTitle;
    private TextView mTextViewTime;
    private TextView mTextViewDistance;
    private TextView mTextViewTotalTime;
    private TextView mTextViewApproximateFare;
    private TextView mTextViewTotalTimeValue;
    private TextView mTextViewApproximateFareValue;
    private Button mButtonShowDetailFare;

    private TextView mTextViewWalk;
    private TextView mTextViewWalkValue;
    private TextView mTextViewBusFareValue;
    private TextView mTextViewWith;
    private TextView mTextViewBusTimeValue;

    private RelativeLayout mLayoutTaxiFare;
    private TextView mTextViewMeteredFare;
    private TextView mTextViewFlagdownFare;
    private TextView mTextViewMeteredFareValue;
    private TextView mTextViewFlagdownFareValue;

    /**
     * Holds the row of step icons for the selected bus or train route; its inner height also sets
     * the icon size in getRouteIcons.
     */
    private LinearLayout mLayoutBusIconContainer;

    ProgressBar mProgressBar;

    private RelativeLayout mLayoutMenubar;
    private ImageButton BackButtonWhite;
    private Button mButtonMoreRoutes;
    private RelativeLayout mLayoutDirectionListHeader;
    private RecyclerView mRecyclerViewRoute;
    private RecyclerView mRecyclerViewAlternativeRoutes;
    private TextView mTextViewTitle;

    private SdRecyclerViewAdapter routesAdapter;
    private SdRecyclerViewAdapter routesAlternativeAdapter;
    private LinearLayout mLayoutAlternativeRoutes;


    /**
     * Containers passed to AdService in onResume, so they must be bound in initLayout before the
     * first resume.
     */
    private RelativeLayout mSdMobView;
    private RelativeLayout mADXView;

    /**
     * Backing list handed to routesAdapter; the adapter's clear and add calls change the step list
     * shown.
     */
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> routesData = new ArrayList<>();
    private DirectionDetailService mDirectionDetailService;
    /**
     * Latest journey reply; it stays null until the first successful request and is replaced by
     * each later one.
     */
    private DirectionDetailServiceOutput mData;

    private String mCountryCode;
    private LocationBusinessServiceOutput mStartLocation;
    private LocationBusinessServiceOutput mEndLocation;
    private String mDate;
    private String mTime;
    /**
     * One of the METHOD_ constants, read once in initData and passed to every populate call.
     */
    private int mMethod;
    /**
     * Index into the route-level lists of mData (summaries, point details, ERP info) that the
     * header and step list show; downloadJourneyDetail resets it to 0 and the alternate-route
     * callback changes it.
     */
    private int mSelectedRouteIndex = 0;

    /**
     * Width and height in pixels of each square route icon, taken as the bus icon container's
     * height minus its top and bottom padding.
     */
    int wh;

    /**
     * Created on the first onResume and reused after that, so each later resume resumes the same
     * ads rather than loading new ones.
     */
    private AdService adService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate and setContentView so it is in effect when
        // the window and layout are built; with force set to false it only fills attributes the
        // theme does not already define.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, /* force */ false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction_list_v2);
        initialize();
    }

    @Override
    public void onPause() {
        // Ads are paused before the superclass pause runs, the reverse of onResume, where they
        // resume after it.
        if (adService != null) adService.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adService != null) {
            adService.resume();
        }
        else {
            // First resume only: builds the ad service with three sources and their order
            // constants, using mSdMobView for both of the first two and mADXView for the third,
            // then starts loading.
            adService = new AdService(
                    this,
                    true,
                    "ca-app-pub-0000000000000000/0000000000",
                    "adaptive",
                    mSdMobView,
                    SdMob.ad_bnr_direction.id,
                    AdSize.BANNER,
                    mSdMobView,
                    SdMob.ad_manager_direction.id,
                    AdSize.BANNER,
                    mADXView,
                    AdService.admob_order,
                    AdService.adx_order,
                    AdService.adaptive_order
            );
            adService.loadAds();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void updateSmallBanner() {
    }

    /**
     * The order matters: initData shows headers and sets adapters on views that initLayout binds,
     * and initEvent attaches listeners to those same views.
     */
    private void initialize() {
        initLayout();
        initData();
        initEvent();
    }

    private void initLayout() {
        mLayoutMenubar = findViewById(R.id.layout_menubar);
        BackButtonWhite = findViewById(R.id.BackButtonWhite);

        mButtonMoreRoutes = findViewById(R.id.button_more_routes);

        mLayoutDirectionListHeader = findViewById(R.id.layout_direction_list_header);

        mLayoutDirectionListDrivingHeader = findViewById(R.id.layout_direction_list_driving_header);
        mTextViewRouteTitle = findViewById(R.id.text_view_route_title);
        mTextViewErpPrice = findViewById(R.id.text_view_erp_price);
        mTextViewTime = findViewById(R.id.text_view_time);
        mTextViewDistance = findViewById(R.id.text_view_distance);

        mLayoutDirectionListTaxiHeader = findViewById(R.id.layout_direction_list_taxi_header);
        mTextViewTotalTime = findViewById(R.id.text_view_total_time);
        mTextViewApproximateFare = findViewById(R.id.text_view_approximate_fare);
        mTextViewTotalTimeValue = findViewById(R.id.text_view_total_time_value);
        mTextViewApproximateFareValue = findViewById(R.id.text_view_approximate_fare_value);
        mButtonShowDetailFare = findViewById(R.id.button_show_detail_fare);

        mLayoutDirectionListBusTrainHeader = findViewById(R.id.layout_direction_list_bus_train_header);
        mLayoutBusIconContainer = findViewById(R.id.layout_bus_icon_container);
        mTextViewWalk = findViewById(R.id.text_view_walk);
        mTextViewWalkValue = findViewById(R.id.text_view_walk_value);
        mTextViewBusFareValue = findViewById(R.id.text_view_bus_fare_value);
        mTextViewWith = findViewById(R.id.text_view_with);
        mTextViewBusTimeValue = findViewById(R.id.text_view_bus_time_value);

        mLayoutTaxiFare = findViewById(R.id.layout_taxi_fare);
        mTextViewMeteredFare = findViewById(R.id.text_view_metered_fare);
        mTextViewFlagdownFare = findViewById(R.id.text_view_flagdown_fare);
        mTextViewMeteredFareValue = findViewById(R.id.text_view_metered_fare_value);
        mTextViewFlagdownFareValue = findViewById(R.id.text_view_flagdown_fare_value);

        mRecyclerViewRoute = findViewById(R.id.recycler_view_route);
        mLayoutAlternativeRoutes = findViewById(R.id.layout_alternative_routes);
        mRecyclerViewAlternativeRoutes = findViewById(R.id.recycler_view_alternative_routes);
        mTextViewTitle = (TextView) findViewById(R.id.text_view_title);
        mSdMobView = findViewById(R.id.view_sdmob);
        mADXView = findViewById(R.id.view_adx);

        // Hidden at first; downloadJourneyDetail shows it while the request runs and both result
        // handlers hide it again.
        mProgressBar = findViewById(R.id.progressBar1);
        mProgressBar.setVisibility(View.GONE);

        // Both lists are plain vertical lists.
        mRecyclerViewRoute.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewAlternativeRoutes.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Reads the trip from the Intent extras, prepares the adapters and cell callbacks, and then
     * starts the journey request.
     */
    private void initData() {
        Intent intent = getIntent();
        mCountryCode = intent.getStringExtra("countryCode");
        // If the launching Intent has no "method" extra, bus and train is the default.
        mMethod = intent.getIntExtra("method", METHOD_BUS_TRAIN);
        mStartLocation = intent.getParcelableExtra("startData");
        mEndLocation = intent.getParcelableExtra("endData");
        mDate = intent.getStringExtra("date");
        mTime = intent.getStringExtra("time");

        // Chooses the header before any data arrives, so the right empty header shows while the
        // request is loading.
        setLayoutForMethod(mMethod);

        // The main list wraps routesData, while the alternatives adapter starts with its own empty
        // contents.
        routesAdapter = new SdRecyclerViewAdapter(routesData);
        routesAlternativeAdapter = new SdRecyclerViewAdapter();

        mRecyclerViewRoute.setAdapter(routesAdapter);
        mRecyclerViewAlternativeRoutes.setAdapter(routesAlternativeAdapter);


        // Runs when an alternative route is tapped: it hides the alternatives panel, selects that
        // route and rebuilds all three views for it.
        mAlternateRouteListener = new DirectionAlternateRouteCellV2.Callback() {
            @Override
            public void onAlternateRouteClicked(int routeIndex) {
                mLayoutAlternativeRoutes.setVisibility(View.GONE);
                mSelectedRouteIndex = routeIndex;

                populateHeader(mMethod);
                populateAlternate(mMethod);
                // The step list reads the point details at the selected index, so it is only
                // rebuilt when that index is in range.
                if (mSelectedRouteIndex < mData.arrayOfArrayOfPointDetail.size()) {
                    populateRecyclerView(mMethod);
                }
            }
        };

        // Shared by every cell in the step list; it hands the map screen the whole reply as JSON
        // together with the selected route, the tapped step and the coordinates the cell supplies.
        mRouteCellListener = new DirectionCellListener() {
            @Override
            public void onCellClicked(int stepIndex, double longitude, double latitude) {
                Intent intent = new Intent(DirectionListActivityV2.this, DirectionMapActivity.class);
                // The reply is turned into a Gson JSON string, so the map screen must parse it
                // back into the same type.
                intent.putExtra("data", new Gson().toJson(mData));
                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude", latitude);
                intent.putExtra("selectedRouteIndex", mSelectedRouteIndex);
                intent.putExtra("stepIndex", stepIndex);
                intent.putExtra("method", mMethod);
                startActivity(intent);
            }
        };

        // getRouteIcons computes this value again from the container each time it builds icons.
        wh = mLayoutBusIconContainer.getHeight() - mLayoutBusIconContainer.getPaddingTop() - mLayoutBusIconContainer.getPaddingBottom();
        downloadJourneyDetail();
    }

    private void initEvent() {
        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the taxi header shows or hides the metered and flag-down fare lines.
        mLayoutDirectionListTaxiHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLayoutTaxiFare.getVisibility() == View.VISIBLE) {
                    mLayoutTaxiFare.setVisibility(View.GONE);
                } else {
                    mLayoutTaxiFare.setVisibility(View.VISIBLE);
                }
            }
        });

        // Toggles the alternatives panel and rebuilds its cells each time, whether the panel is
        // being shown or hidden.
        mButtonMoreRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLayoutAlternativeRoutes.getVisibility() != View.VISIBLE)
                    mLayoutAlternativeRoutes.setVisibility(View.VISIBLE);
                else
                    mLayoutAlternativeRoutes.setVisibility(View.GONE);

                populateAlternate(mMethod);
            }
        });
    }

    /**
     * Both callbacks are set in initData before any cell is made; cells built by the populate
     * methods keep a reference to them.
     */
    private DirectionAlternateRouteCellV2.Callback mAlternateRouteListener;
    private DirectionCellListener mRouteCellListener;

    /**
     * Fills the visible header from the summary of the selected route; for the taxi mode the data
     * is not per-route, so the selection does not change it.
     */
    protected void populateHeader(int method) {
        if (method == METHOD_DRIVING) {
            if (mData.arrayOfSummary != null) {
                // populateData must run before the summary fields are read.
                JourneyDrivingSummary driveSummary = new JourneyDrivingSummary(mData.arrayOfSummary.get(mSelectedRouteIndex).hashData);
                driveSummary.populateData();

                mTextViewRouteTitle.setText("Via " + driveSummary.title);
                mTextViewDistance.setText(driveSummary.totalLength);
                mTextViewTime.setText(driveSummary.totalTime);

                // ERP charges are added up over every entry for the selected route, e.g. entries
                // of 1.0 and 2.5 show as "3.5".
                double totalPrice = 0;
                for (JourneyERPInfo erpInfo : mData.arrayOfArrayOfERPInfo.get(mSelectedRouteIndex)) {
                    totalPrice += erpInfo.price;
                }
                mTextViewErpPrice.setText(String.valueOf(totalPrice));
            }
        } else if (method == METHOD_TAXI) {
            if (mData.taxiSummary != null) {
                JourneyTaxiSummary taxiSummary = mData.taxiSummary;
                mTextViewTotalTimeValue.setText(taxiSummary.totalTime);

                // Each taxi fare is shown as its unit followed by its value, e.g. unit "$" and
                // value "12.50" give "$12.50".
                JourneyFare jf = mData.arrayOfTaxiFare.get(FARE_APPROXIMATE);
                mTextViewApproximateFareValue.setText(jf.unit + jf.value);

                jf = mData.arrayOfTaxiFare.get(FARE_METERED);
                mTextViewMeteredFareValue.setText(jf.unit + jf.value);

                jf = mData.arrayOfTaxiFare.get(FARE_FLAGDOWN);
                mTextViewFlagdownFareValue.setText(jf.unit + jf.value);
            }
        } else if (method == METHOD_BUS || method == METHOD_BUS_TRAIN) {
            if (mData.arrayOfSummary != null) {
                // Bus and bus-and-train share one header: walk distance in metres, fare with a
                // dollar sign, total time, and the icon row.
                JourneyBusTrainSummary jbsSummary = new JourneyBusTrainSummary(mData.arrayOfSummary.get(mSelectedRouteIndex).hashData);
                jbsSummary.populateData();
                mTextViewWalkValue.setText(jbsSummary.totalWalk + "m");
                mTextViewBusFareValue.setText("$" + jbsSummary.totalFare);
                mTextViewBusTimeValue.setText(jbsSummary.totalTime);

                // Old icons are removed before the new ones are added, so switching routes does
                // not stack rows.
                List<View> routeSequence = getRouteIcons(mSelectedRouteIndex);
                mLayoutBusIconContainer.removeAllViews();
                for (View v : routeSequence) {
                    mLayoutBusIconContainer.addView(v);
                }

                mLayoutBusIconContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the alternatives list with one cell per route summary and marks the selected route
     * as checked; the taxi mode adds no cells, so its list stays empty.
     */
    protected void populateAlternate(int method) {
        routesAlternativeAdapter.clear();

        if (method == METHOD_DRIVING) {
            if (mData.arrayOfSummary != null)
                for (int i = 0; i < mData.arrayOfSummary.size(); i++) {
                    JourneyDrivingSummary driveSummary = new JourneyDrivingSummary(mData.arrayOfSummary.get(i).hashData);
                    driveSummary.populateData();

                    double totalPrice = 0;
                    for (JourneyERPInfo info : mData.arrayOfArrayOfERPInfo.get(i)) {
                        totalPrice += info.price;
                    }

                    JourneyAlternateRoute route = new JourneyAlternateRoute();
                    route.erp = String.valueOf(totalPrice);
                    route.title = driveSummary.title;
                    route.totalDistance = driveSummary.totalLength;
                    route.totalTime = driveSummary.totalTime;
                    route.weight = driveSummary.weight;
                    DirectionAlternateRouteCellV2 routeCell = new DirectionAlternateRouteCellV2(route, i, mAlternateRouteListener);
                    // Only the cell whose index matches mSelectedRouteIndex is checked, so exactly
                    // one route is marked when that index is in range.
                    routeCell.routeChecked = i == mSelectedRouteIndex;
                    routesAlternativeAdapter.add(routeCell);
                }
        } else if (method == METHOD_BUS || method == METHOD_BUS_TRAIN) {
            if (mData.arrayOfSummary != null)
                for (int i = 0; i < mData.arrayOfSummary.size(); i++) {
                    JourneyBusTrainSummary jbsSummary = new JourneyBusTrainSummary(mData.arrayOfSummary.get(i).hashData);
                    jbsSummary.populateData();

                    // For example a walk of 350, a time of "42 min" and a fare of 1.85 give "walk
                    // 350 m, 42 min with $1.85".
                    String titleAlternate = "walk " + jbsSummary.totalWalk + " m, " + jbsSummary.totalTime + " with $" + jbsSummary.totalFare;

                    // Each alternative cell gets its own new set of icon views, because a View can
                    // only have one parent.
                    ArrayList<View> routeSequence = getRouteIcons(i);

                    DirectionAlternateRouteBusCellV2 routeBusCell = new DirectionAlternateRouteBusCellV2(titleAlternate, routeSequence, i, mAlternateRouteListener);
                    routeBusCell.routeChecked = i == mSelectedRouteIndex;
                    routesAlternativeAdapter.add(routeBusCell);
                }
        }

        // A single refresh once all the cells are in place.
        routesAlternativeAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the icon row for one route: a button with the bus number for each bus step, an image
     * for the other steps, and an arrow after each step but the last. For steps Walk, Take
     * "12,14", Walk, North South, Walk it gives walk, arrow, button "12", arrow, line icon, arrow,
     * walk: seven views, with the middle walk left out.
     */
    private ArrayList<View> getRouteIcons(int routesIndex) {
        ArrayList<View> routeSequence = new ArrayList<>();
        // Every icon in the row is a square that fills the container's inner height.
        wh = mLayoutBusIconContainer.getHeight() - mLayoutBusIconContainer.getPaddingTop() - mLayoutBusIconContainer.getPaddingBottom();
        LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(wh, wh);

        try {
            ArrayList<JourneyPointDetail> routes = mData.arrayOfArrayOfPointDetail.get(routesIndex);
            int total = routes.size();
            // r is compared with total so that the first and last steps are kept and no arrow
            // follows the last step.
            for (int r = 0; r < total; r++) {
                JourneyPointDetail jpdd = routes.get(r);
                JourneyPointDetailBus jpdb = new JourneyPointDetailBus(jpdd.hashData);
                jpdb.populateData();


                // The step type is read from the parsed title, while the image further down is
                // chosen from the raw step title.
                if (jpdb.title.startsWith("Take")) {
                    LayoutInflater inflater = getLayoutInflater();
                    Button b = (Button) inflater.inflate(R.layout.button_bus_icon, null);
                    // Only the first of the comma-separated bus numbers is shown; if busNo is null
                    // no button is added, but the arrow after the step is still added.
                    if (jpdb.busNo != null) {
                        String[] routeNumber = jpdb.busNo.split(",");
                        if (routeNumber.length > 0) {
                            b.setText(routeNumber[0]);
                            routeSequence.add(b);
                        }
                    }
                } else if (jpdb.title.startsWith("Walk") && r != 0 && r != total - 1) {
                    // walking steps between the first and last step get neither icon nor arrow
                    continue;
                } else {
                    // Any step that is not a bus ride or a middle walk gets the image getDrawable
                    // picks from its title prefix.
                    Drawable drawable = getDrawable(this, jpdd.title);
                    ImageView iv = new ImageView(this);
                    iv.setLayoutParams(paramsIcon);
                    iv.setImageDrawable(drawable);
                    routeSequence.add(iv);
                }

                // The arrow is added after any kept step, including a bus step that added no
                // button.
                if (r != total - 1) {
                    ImageView icon = new ImageView(this);
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_gray));
                    icon.setLayoutParams(paramsIcon);
                    routeSequence.add(icon);
                }
            }

        } catch (Exception ex) {
            // Any exception while building the row is printed and caught here, and the icons built
            // so far are still returned.
            ex.printStackTrace();
        }

        return routeSequence;
    }

    /**
     * Checks the title prefixes in a fixed order and returns the first colour that matches, so
     * "Take" and "Walk" win over line names; a title that matches none gets the LRT colour.
     */
    public static int getColor(Context context, String routeTitle) {
        if (routeTitle.startsWith("Take"))
            return context.getResources().getColor(R.color.blue_direction);
        else if (routeTitle.startsWith("Walk"))
            return context.getResources().getColor(R.color.grey_direction);
        else if (routeTitle.startsWith("East West") || routeTitle.startsWith("Changi Line"))
            return context.getResources().getColor(R.color.green_direction);
        else if (routeTitle.startsWith("North East"))
            return context.getResources().getColor(R.color.purple_direction);
        else if (routeTitle.startsWith("North South"))
            return context.getResources().getColor(R.color.red_direction);
        else if (routeTitle.startsWith("Circle"))
            return context.getResources().getColor(R.color.yellow_direction);
        else if (routeTitle.startsWith("Thomson") || routeTitle.startsWith("Thompson"))
            return context.getResources().getColor(R.color.brown_direction);
        else if (routeTitle.startsWith("Downtown"))
            return context.getResources().getColor(R.color.dtl_direction);
        else
            return context.getResources().getColor(R.color.lrt_direction);
    }


    /**
     * Uses the same prefix order as getColor but gives the name of a drawable; any title that
     * matches none of the prefixes gets "ic_lrt".
     */
    public static Drawable getDrawable(Context context, String routeTitle) {
        Resources resources = context.getResources();
        String resourceName;

        if (routeTitle.startsWith("Take"))
            resourceName = "ic_bus_nine_patch";
        else if (routeTitle.startsWith("Walk"))
            resourceName = "ic_walk";
        else if (routeTitle.startsWith("East West") || routeTitle.startsWith("Changi Line"))
            resourceName = "ic_ewl";
        else if (routeTitle.startsWith("North East"))
            resourceName = "ic_nel";
        else if (routeTitle.startsWith("North South"))
            resourceName = "ic_nsl";
        else if (routeTitle.startsWith("Circle"))
            resourceName = "ic_ccl";
        else if (routeTitle.startsWith("Thomson") || routeTitle.startsWith("Thompson"))
            resourceName = "ic_te";
        else if (routeTitle.startsWith("Downtown"))
            resourceName = "ic_dtl";
        else
            resourceName = "ic_lrt";

        // The drawable is looked up by name in this app's package at run time, so each name above
        // must match a drawable resource.
        int resId = resources.getIdentifier(
                resourceName, "drawable", context.getPackageName());
        return resources.getDrawable(resId);
    }


    /**
     * All three headers are hidden first, so only the one for the current mode ends up visible; a
     * value outside the four modes leaves all of them hidden and the title unchanged.
     */
    private void setLayoutForMethod(int method) {
        mLayoutDirectionListDrivingHeader.setVisibility(View.GONE);
        mLayoutDirectionListTaxiHeader.setVisibility(View.GONE);
        mLayoutDirectionListBusTrainHeader.setVisibility(View.GONE);

        if (method == METHOD_DRIVING) {
            mLayoutDirectionListDrivingHeader.setVisibility(View.VISIBLE);
            mTextViewTitle.setText(R.string.direction_list_title_driving);
        } else if (method == METHOD_TAXI) {
            mLayoutDirectionListTaxiHeader.setVisibility(View.VISIBLE);
            mTextViewTitle.setText(R.string.direction_list_title_taxi);
        } else if (method == METHOD_BUS || method == METHOD_BUS_TRAIN) {
            mLayoutDirectionListBusTrainHeader.setVisibility(View.VISIBLE);

            if (method == METHOD_BUS)
                mTextViewTitle.setText(R.string.direction_list_title_bus);
            else
                mTextViewTitle.setText(R.string.direction_list_title_bus_mrt);
        }
    }

    /**
     * Rebuilds the step list for the selected route: a start cell, numbered steps, then for
     * driving and taxi lettered carparks, then an end cell and an extra end cell with no data.
     * With three steps and two carparks the numbers are steps 1 to 3, carparks A at 4 and B at 5,
     * end at 6 and the empty cell at 7.
     */
    protected void populateRecyclerView(int method) {
        if (mData.arrayOfArrayOfPointDetail != null) {
            routesAdapter.clear();

            // The start cell takes no number; numbering begins at 1 with the first step.
            DirectionStartCellV2 startCell = new DirectionStartCellV2(mData.start, mRouteCellListener);
            routesAdapter.add(startCell);

            int sIndex = 1;

            if (method == METHOD_DRIVING || method == METHOD_TAXI) {
                for (JourneyPointDetail jpd : mData.arrayOfArrayOfPointDetail.get(mSelectedRouteIndex)) {

                    JourneyPointDetailCar carDetail = new JourneyPointDetailCar(jpd.hashData);
                    carDetail.populateData();
                    Bitmap bitmap = getDirectionBitmap(carDetail.directionEnum);

                    DirectionDrivingCellV2 drivingCell = new DirectionDrivingCellV2(carDetail, bitmap, sIndex, mRouteCellListener);
                    routesAdapter.add(drivingCell);
                    sIndex++;
                }

                if (mData.arrayOfCarpark != null) {
                    // Carpark letters go up by one character each time and the step number keeps
                    // counting, so carparks carry on the numbering after the last driving step.
                    char carparkIndex = 'A';

                    for (Carpark park : mData.arrayOfCarpark) {
                        DirectionCarparkCellV2 carparkCell = new DirectionCarparkCellV2(park.placeName, Character.toString(carparkIndex), park, sIndex, mRouteCellListener);
                        ++carparkIndex;
                        ++sIndex;
                        routesAdapter.add(carparkCell);
                    }
                }
            } else {
                // Each bus or train step is made into a cell whose flags depend on its title:
                // walks get false and false, bus rides true and true, and all other steps true and
                // false.
                for (final JourneyPointDetail item : mData.arrayOfArrayOfPointDetail.get(mSelectedRouteIndex)) {
                    JourneyPointDetailBus jpdb = new JourneyPointDetailBus(item.hashData);
                    jpdb.populateData();

                    DirectionBusTrainCellV2 busTrainCell;
                    if (jpdb.title.startsWith("Walk")) {
                        busTrainCell = new DirectionBusTrainCellV2(jpdb, getDrawable(this, jpdb.title), getColor(this, jpdb.title), false, false, sIndex, mRouteCellListener);
                    } else if (jpdb.title.startsWith("Take")) {
                        // Bus steps get a cell subclass whose two buttons fetch live arrival times
                        // for that step's stop and bus numbers.
                        busTrainCell = new DirectionBusTrainCellV2(jpdb, getDrawable(this, jpdb.title), getColor(this, jpdb.title), true, true, sIndex, mRouteCellListener) {
                            @Override
                            protected void onButtonBusArrivalClicked() {
                                // The arrival button only fetches when the cell's isShowBusArrival
                                // flag is set, but the list is refreshed either way so the cell
                                // redraws.
                                if (isShowBusArrival) {
                                    downloadBusStopInfo(item, jpdb, this);
                                }
                                routesAdapter.notifyDataSetChanged();
                            }

                            @Override
                            protected void onButtonRefreshClicked() {
                                // Refresh always fetches again, whatever the cell's flag is.
                                downloadBusStopInfo(item, jpdb, this);
                            }                        };
                    } else {
                        busTrainCell = new DirectionBusTrainCellV2(jpdb, getDrawable(this, jpdb.title), getColor(this, jpdb.title), true, false, sIndex, mRouteCellListener);
                    }

                    ++sIndex;
                    routesAdapter.add(busTrainCell);
                }
            }

            // The end cell takes the number after the last step or carpark.
            DirectionEndCellV2 endCell = new DirectionEndCellV2(mData.end, sIndex, mRouteCellListener);
            routesAdapter.add(endCell);

            // An extra end cell with null data and the next number always closes the list.
            DirectionEndCellV2 dummyCell = new DirectionEndCellV2(null, sIndex + 1, mRouteCellListener);
            routesAdapter.add(dummyCell);
            routesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels any request still running, maps the mode to the server's route type and transport
     * mode, and fetches the journey for the stored start, end, date and time.
     */
    private void downloadJourneyDetail() {
        mProgressBar.setVisibility(View.VISIBLE);

        // Aborting first means only the newest request can deliver a result into mData.
        if (mDirectionDetailService != null) {
            mDirectionDetailService.abort();
            mDirectionDetailService = null;
        }
        String routeType = "";

        String transportMode = "";

        // Bus and bus-and-train share the "bustrain" route type and differ only in transport mode
        // ("bus" or "both"); a mode outside the four leaves both strings empty.
        if (mMethod == METHOD_DRIVING) {
            routeType = "driving";
            transportMode = "driving";
        } else if (mMethod == METHOD_TAXI) {
            routeType = "taxi";
            transportMode = "taxi";
        } else if (mMethod == METHOD_BUS) {
            routeType = "bustrain";
            transportMode = "bus";
        } else if (mMethod == METHOD_BUS_TRAIN) {
            routeType = "bustrain";
            transportMode = "both";
        }

        // Reset before the request so a new reply is always shown from its first route.
        mSelectedRouteIndex = 0;
        // Date and time are URL-encoded here, while the coordinates and IDs are passed as they
        // are.
        DirectionDetailServiceInput input = new DirectionDetailServiceInput(
                mCountryCode,
                mStartLocation.longitude,
                mStartLocation.latitude,
                mStartLocation.placeID,
                mStartLocation.addressID,
                mEndLocation.longitude,
                mEndLocation.latitude,
                mEndLocation.placeID,
                mEndLocation.addressID,
                URLFactory.encode(mDate),
                URLFactory.encode(mTime),
                routeType,
                transportMode
        );

        // Runs when the request finishes: it stores the first result and fills the header,
        // alternatives and step list in that order, then shows the routes button with its count.
        mDirectionDetailService = new DirectionDetailService(input) {
            @Override
            public void onSuccess(SDHttpServiceOutput<DirectionDetailServiceOutput> result) {
                super.onSuccess(result);
                mProgressBar.setVisibility(View.GONE);

                // An empty result leaves mData and every view unchanged.
                if (result.childs.size() > 0) {
                    mData = result.childs.get(0);
                    if (mData != null) {
                        populateHeader(mMethod);
                        populateAlternate(mMethod);
                        // The same range check as in the alternate-route callback, so the step
                        // list only reads a route that exists.
                        if (mSelectedRouteIndex < mData.arrayOfArrayOfPointDetail.size()) {
                            populateRecyclerView(mMethod);
                        }

                        // The button is only shown when there are two or more routes, e.g. three
                        // routes give the label "Routes (3)"; with one route its visibility is not
                        // changed here.
                        if (mData.arrayOfRoutes != null && mData.arrayOfRoutes.size() > 1) {
                            mButtonMoreRoutes.setVisibility(View.VISIBLE);
                            mButtonMoreRoutes.setText("Routes (" + mData.arrayOfRoutes.size() + ")");
                        }
                    }
                }
            }

            @Override
            public void onFailed(Exception ex) {
                // The progress bar is hidden before the superclass handles the failure.
                mProgressBar.setVisibility(View.GONE);
                super.onFailed(ex);
            }
        };
        mDirectionDetailService.executeAsync();
    }

    /**
     * Fetches arrival times for one bus step and stores the first result on its cell, then
     * refreshes the whole list so the cell redraws.
     */
    private void downloadBusStopInfo(final JourneyPointDetail jpd, final JourneyPointDetailBus jpdb, final DirectionBusTrainCellV2 cell) {
        // The stop ID comes from the raw step title, while the bus numbers come from the parsed
        // step; an empty result is ignored.
        BusArrivalServiceV2 mBusArrivalService = new BusArrivalServiceV2(new BusArrivalServiceInputV2(getBusStopId(jpd.title), jpdb.busNo)) {
            @Override
            public void onSuccess(SDHttpServiceOutput<BusArrivalServiceOutputV2> result) {
                if (result.childs.size() > 0) {
                    cell.busInfoData = result.childs.get(0);
                    routesAdapter.notifyDataSetChanged();
                }
            }

        };

        mBusArrivalService.executeAsync();
    }

    // Takes the bus stop code written as "(B...)" in the step title
    private String getBusStopId(String s) {
        // A null title gives -1 for both positions, which sends the code to the empty-string
        // branch.
        int iStartBracket = s == null ? -1 : s.indexOf("(B");
        // The closing bracket is searched from the opening one, e.g. "Board at (B01012)" has "(B"
        // at 9 and ")" at 16, so the code returned is "01012".
        int iEndBracket = s == null ? -1 : s.indexOf(")", iStartBracket);

        // A title with no "(B" or no ")" after it gives an empty string.
        if (s != null && iStartBracket >= 0 && iEndBracket > iStartBracket && s.substring(iStartBracket + 1, iEndBracket).startsWith("B")) {
            return s.substring(iStartBracket + 2, iEndBracket);
        } else {
            return "";
        }
    }

    /**
     * Decodes a new bitmap for each driving step: the name is matched ignoring case, so
     * "TURN_LEFT" gives the turn-left arrow, and any name that does not match goes straight ahead.
     */
    private Bitmap getDirectionBitmap(String directionEnum) {
        Resources resources = getResources();
        Bitmap bitmap = null;

        if (directionEnum.equalsIgnoreCase("u_turn")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_direction_u_turn);
        } else if (directionEnum.equalsIgnoreCase("turn_left")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_direction_turn_left);
        } else if (directionEnum.equalsIgnoreCase("turn_right")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_direction_turn_right);
        } else if (directionEnum.equalsIgnoreCase("slight_left")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_direction_slip_left);
        } else if (directionEnum.equalsIgnoreCase("slight_right")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_direction_slip_right);
        } else
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_direction_straight);

        return bitmap;
    }

    /**
     * Called by step cells when they are tapped; the activity's version passes the step index,
     * longitude and latitude on to the map screen.
     */
    public interface DirectionCellListener {
        void onCellClicked(int position, double longitude, double latitude);
    }
}
