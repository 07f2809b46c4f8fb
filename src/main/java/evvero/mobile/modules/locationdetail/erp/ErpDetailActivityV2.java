/*
 * Shows the detail screen for an ERP location, with a swipeable image slider above a list of
 * weekday and Saturday charge rates. Once MenuBar has been measured, the slider is sized to a 4:3
 * box and the ERP number is taken from the venue or address text. Two downloads then start: the
 * ERP detail request builds both rate lists, and the location detail request sets the title and
 * then starts the image list download. When no images come back, a Street View metadata request
 * decides what the slider shows, retrying once with the address instead of coordinates through the
 * shared googleApiCallSteps counter. The click handlers set in initEvents use views that
 * initLayout looks up, so initLayout must run before them.
 */
package evvero.mobile.modules.locationdetail.erp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evvero.mobile.R;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.service.HttpServiceCompletion;
import evvero.mobile.core.service.HttpServiceListener;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.locationdetail.LocationDetailActivity;
import evvero.mobile.modules.locationdetail.businessin.ImageSliderAdapter;
import evvero.mobile.modules.locationdetail.businessin.service.LocationImageSliderServiceInput;
import evvero.mobile.modules.locationdetail.erp.service.ERPDetailService;
import evvero.mobile.modules.locationdetail.erp.service.ERPDetailServiceInput;
import evvero.mobile.modules.locationdetail.erp.service.ERPDetailServiceOutput;
import evvero.mobile.modules.locationdetail.erp.service.ERPTimeRateInfo;
import evvero.mobile.modules.locationdetail.erp.service.ERPVehicleInfo;
import evvero.mobile.modules.locationdetail.service.LocationDetailService;
import evvero.mobile.modules.locationdetail.service.LocationDetailServiceInput;
import evvero.mobile.modules.locationdetail.service.LocationDetailServiceOutput;
import evvero.mobile.modules.photopreview.service.ImageListService;
import evvero.mobile.modules.photopreview.service.ImageListServiceOutput;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;

/**
 * Builds on the generic location detail screen, reusing its header buttons, recycler dataset and
 * place info fragment, and receives pull-to-refresh events from the swipe container.
 */
public class ErpDetailActivityV2 extends LocationDetailActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Values for mDaySelected: 0 means buttonAll shows the weekday list, and 1 means
     * buttonCategory shows the Saturday list.
     */
    public final static int DAY_WEEKDAYS = 0;
    public final static int DAY_SATURDAY = 1;

    private int mDaySelected = DAY_WEEKDAYS;

    /**
     * Holds the digits that follow "ERP " in the venue or address, or an empty string when nothing
     * matches; it is sent with mZone to the ERP detail service.
     */
    private String mErpID;
    /**
     * Set to an empty string before each ERP download and not filled in anywhere else in this
     * class.
     */
    private String mZone;

    /**
     * Vehicles from the first ERP result; the two cell lists below are built from them once and
     * then reused on every tab switch.
     */
    private ArrayList<ERPVehicleInfo> mVehicleList = new ArrayList<ERPVehicleInfo>();
    private List<SdRecyclerViewItemInterface<?>> mWeekendItems = new ArrayList<>();
    private List<SdRecyclerViewItemInterface<?>> mWeekdaysItems = new ArrayList<>();

    private ERPDetailService mERPDetailService;

    private ImageListService<ImageListServiceOutput> mService;

    private RelativeLayout imageSliderContainer;
    /**
     * Computed from MenuBar's measured width once layout is done; the height is 75% of the width,
     * so a 1080 px wide bar gives 810.
     */
    private int imageSliderHeight;
    private int imageSliderWidth;
    private ViewPager2 viewPager2;
    /**
     * Last page index reached with the arrow buttons; it is applied again whenever a new adapter
     * is set on the pager.
     */
    private int startPager2;
    private TextView textSlideIndicator;
    private ImageSliderAdapter imageSliderAdapter;
    private LocationDetailService locationDetailService;
    private LocationBusinessServiceOutput locationBusinessServiceOutput;
    private String submitPhotoVenue;
    private View recyclerViewExpandableBelow;
    /**
     * Counts Street View lookup attempts: 0 means coordinates are tried first, 1 means the address
     * is used after a failed request. initData resets it.
     */
    private int googleApiCallSteps = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView imageSlideFwd;
    private ImageView imageSlideRev;
    private ImageButton BackButtonWhite;
    private ImageButton mShareButtonInFragment;
    private ImageButton mSaveButtonInFragment;

    @Override
    public void onRefresh() {
        // Re-clicking the current tab only rebuilds the list from the cell lists already built, so
        // no new download starts here.
        mSwipeRefreshLayout.setRefreshing(true);

        if(mDaySelected == DAY_SATURDAY) {
            buttonCategory.performClick();
        }else{
            buttonAll.performClick();
        }

        // Timer runs its task on its own thread, so the spinner is stopped through runOnUiThread,
        // and cancelling inside run ends the timer after this single 1.5 second task.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // When the task is over, call a method to stop refreshing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }, 1500);
    }


    /**
     * Gives the slider container the full width and the given height and places it below MenuBar;
     * it is called only after MenuBar has been measured.
     */
    private void setImageSliderContainer(int imageSliderHeight){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSliderHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.MenuBar);
        imageSliderContainer.setLayoutParams(layoutParams);
    }

    /**
     * Keeps the refresh layout and list at least as tall as the slider.
     */
    private void setRecyclerViewLayout(int imageSliderHeight){
        mSwipeRefreshLayout.setMinimumHeight(imageSliderHeight);
        recyclerViewContent.setMinimumHeight(imageSliderHeight);
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        buttonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mDaySelected must be set before populateErpRates runs, because that method reads
                // it to choose the list.
                mDaySelected = DAY_WEEKDAYS;
                disableButtonAll();
                enableButtonCategory();

                populateErpRates();
            }
        });

        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDaySelected = DAY_SATURDAY;
                enableButtonAll();
                disableButtonCategory();

                populateErpRates();
            }
        });

        mShareButtonInFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards to the base screen's share button, which initData hides, so that its
                // existing share behavior is reused.
                mShareButton.performClick();
            }
        });

        mSaveButtonInFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Favorites are keyed on the location data, so nothing happens before it is
                // loaded.
                if(mData == null)return;

                // Toggles the favorite for the current country; the callback redraws the star from
                // the new stored state and does not use the returned flag.
                FavoriteHelper.toggleFavorite(ErpDetailActivityV2.this, SDBlackboard.currentCountryCode, mData, (data, isFavorite, ex) -> {
                    checkSaveIcon();
                });
            }
        });

        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        imageSlideFwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                slideImage(false);
            }
        });

        imageSlideRev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                slideImage(true);
            }
        });

    }

    /**
     * Moves the pager one page back or forward with animation, reading the current page each time
     * and storing the target in startPager2 so a later adapter reload returns there.
     */
    private void slideImage(boolean reverse){
        if (viewPager2 == null )return;
        if (imageSliderAdapter != null ) {
            startPager2 = viewPager2.getCurrentItem();
            // Does nothing when the current index is already at or past the adapter's item count.
            if (startPager2 >= imageSliderAdapter.getItemCount()) return;
            if (reverse) {
                --startPager2;
            } else {
                ++startPager2;
            }
            viewPager2.setCurrentItem(startPager2, true);
        }
    }

    @Override
    protected void initData() {

        // Runs after the base class has loaded mData; the changes below apply only when a location
        // is present.
        super.initData();

        if(mData != null) {

            // Resets the Street View step so the first lookup for this location uses coordinates.
            googleApiCallSteps = 0;

            mTitleBar.setText("");
            // The base title, save and share controls are hidden because the in-fragment share and
            // save buttons replace them.
            mSaveButton.setVisibility(View.GONE);
            mShareButton.setVisibility(View.GONE);

            checkSaveIcon();
        }
    }

    private void checkSaveIcon(){

        // Shows the filled star when this location is a favorite in the current country, and the
        // outline star otherwise.
        if (FavoriteHelper.isFavorite(SDBlackboard.currentCountryCode, mData)){
            mSaveButtonInFragment.setImageResource(R.drawable.ic_baseline_star_yellow_24);
        }else {
            mSaveButtonInFragment.setImageResource(R.drawable.ic_baseline_star_border_24);
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // Removes the fragment's own photo area; images for this screen go into the slider
        // container instead.
        placeInfoFragment.removePhotoLayout();


        imageSliderContainer = findViewById(R.id.imageSliderContainer);

        BackButtonWhite =  findViewById(R.id.BackButtonWhite);
        mShareButtonInFragment = findViewById(R.id.ShareButtoninFragment);
        mSaveButtonInFragment = findViewById(R.id.SaveButtonInFragment);

        // The white back button, which only finishes the activity, replaces the base back button.
        mBackButton.setVisibility(View.GONE);
        BackButtonWhite.setVisibility(View.VISIBLE);

        mShareButtonInFragment.setVisibility(View.VISIBLE);
        mSaveButtonInFragment.setVisibility(View.VISIBLE);

        recyclerViewExpandableBelow = findViewById(R.id.recyclerViewExpandableBelow);
        recyclerViewExpandableBelow.setVisibility(View.VISIBLE);

        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary_red_dark, R.color.primary_red, R.color.primary_brown, R.color.primary_yellow);

        // Posting to MenuBar delays this work until after layout, when getMeasuredWidth returns
        // the real width; the downloads start here so the slider size is known before any image
        // size string is built.
        MenuBar.post(new Runnable() {
            @Override
            public void run(){
                imageSliderWidth = MenuBar.getMeasuredWidth();
                imageSliderHeight = (int)(imageSliderWidth * 0.75f);

                setImageSliderContainer(imageSliderHeight);

                if(mData != null) {

                    // Venue text is preferred; the address is used only when the venue is null,
                    // and vSt stays empty when both are null.
                    String vSt = "";

                    if(mData.venue != null){
                        vSt = mData.venue;
                    }else if(mData.address != null){
                        vSt = mData.address;
                    }

                    // Both ids are reset so a location with no "ERP n" text sends empty values
                    // rather than stale ones.
                    mErpID = "";
                    mZone = "";

                    if("".equals(vSt)) { }
                    else{
                        // The ERP id is the number following "ERP " in the venue name
                        Pattern r = Pattern.compile("ERP\\s\\d+");

                        Matcher m = r.matcher(vSt);
                        if(m.find()) {
                            String result = m.group();
                            int len = result.length();

                            // Skips the four characters "ERP" plus one whitespace character; for
                            // "ERP 12 Orchard" the match is "ERP 12" and mErpID becomes "12". Only
                            // the first match is used.
                            mErpID = result.substring(4, len);
                        }
                    }

                    setRecyclerViewLayout(imageSliderHeight);

                    // The two requests run in parallel; the image slider download is started
                    // later, from the location detail success callback.
                    downloadLocationDetail();
                    downloadErpInfo();
                }
            }
        });

        viewPager2 = findViewById(R.id.view_pager);
        textSlideIndicator = findViewById(R.id.textSlideIndicator);
        textSlideIndicator.setVisibility(View.GONE);
        imageSlideFwd =  findViewById(R.id.imageSlideFwd);
        imageSlideFwd.setVisibility(View.GONE);
        imageSlideRev =  findViewById(R.id.imageSlideRev);
        imageSlideRev.setVisibility(View.GONE);
        layoutBusinessInHeader.setVisibility(View.VISIBLE);

        buttonAll.setText(R.string.erp_weekdays_button_text);
        buttonCategory.setText(R.string.erp_saturday_button_text);

        layoutProgressBar.setVisibility(View.GONE);

        buttonCarPark.setVisibility(View.GONE);

        layout_banner_container.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the shared dataset with the list for the selected day and redraws the whole list;
     * any other mDaySelected value would leave it empty.
     */
    private void populateErpRates() {

        mDataset.clear();

        if(mDaySelected == DAY_WEEKDAYS) {
            mDataset.addAll(mWeekdaysItems);
        }else if(mDaySelected == DAY_SATURDAY){
            mDataset.addAll(mWeekendItems);
        }

        recyclerViewContentAdapter.notifyDataSetChanged();
    }

    private void downloadErpInfo(){
        // A running request is aborted first, so only one callback at a time adds to the vehicle
        // and cell lists.
        if(mERPDetailService != null){
            mERPDetailService.abort();
            mERPDetailService = null;
        }

        ERPDetailServiceInput input = new ERPDetailServiceInput(mErpID, mZone);

        mERPDetailService = new ERPDetailService(input) {
            @Override
            public void onSuccess(SDHttpServiceOutput<ERPDetailServiceOutput> output) {
                if(output.childs.size() > 0){
                    // Only the first result child is read, and its vehicles are appended to
                    // mVehicleList.
                    mVehicleList.addAll(output.childs.get(0).arrayOfVehicleInfo);

                    // For each vehicle, both lists get a vehicle name cell, one row per time rate,
                    // and a closing line cell; e.g. two vehicles with three weekday rates each
                    // give eight weekday cells.
                    for(ERPVehicleInfo vehicleInfo: mVehicleList){
                        mWeekdaysItems.add(new ErpVehicleCell(vehicleInfo.vehicleName));
                        for(ERPTimeRateInfo timeRateInfo: vehicleInfo.arrayOfWeekdaysInfo){
                            ErpDetailItem erpDetailItem = new ErpDetailItem(timeRateInfo);
                            mWeekdaysItems.add(erpDetailItem);
                        }
                        mWeekdaysItems.add(new ErpLineCell());

                        mWeekendItems.add(new ErpVehicleCell(vehicleInfo.vehicleName));
                        for(ERPTimeRateInfo timeRateInfo: vehicleInfo.arrayOfWeekendInfo){
                            ErpDetailItem erpDetailItem = new ErpDetailItem(timeRateInfo);
                            mWeekendItems.add(erpDetailItem);
                        }
                        mWeekendItems.add(new ErpLineCell());
                    }

                    // Clicking the weekday tab marks it as selected and shows the newly built
                    // weekday list.
                    buttonAll.performClick();
                }

                // The reference is cleared for every outcome, so the next call has nothing to
                // abort.
                mERPDetailService = null;
            }

            @Override
            public void onFailed(Exception e) {
                mERPDetailService = null;
            }

            @Override
            public void onAborted(Exception e) {
                mERPDetailService = null;
            }
        };

        mERPDetailService.executeAsync();
    }


    private void downloadLocationDetail(){
        if(locationDetailService != null){
            locationDetailService.abort();
            locationDetailService = null;
        }

        // Looks up the place with the current country code and the location's place and address
        // ids.
        LocationDetailServiceInput input = new LocationDetailServiceInput(SDBlackboard.currentCountryCode, mData.placeID, mData.addressID);

        locationDetailService = new LocationDetailService(input) {
            @Override
            public void onSuccess(SDHttpServiceOutput<LocationDetailServiceOutput> output) {
                locationDetailService = null;

                if(output.childs.size() > 0){
                    // Wraps the raw hash data of the first result so its ZN and CN fields can be
                    // read.
                    locationBusinessServiceOutput = new LocationBusinessServiceOutput(output.childs.get(0).hashData);
                    // The title line needs both ZN and CN; the slider downloads either way.
                    if(locationBusinessServiceOutput.ZN != null && locationBusinessServiceOutput.CN != null) {

                        // Shows "ZN, CN" under the fragment title, and only when both parts are
                        // present.
                        placeInfoFragment.setTitleBelow(locationBusinessServiceOutput.ZN+", "+locationBusinessServiceOutput.CN);
                        String title = locationBusinessServiceOutput.CN;
                        mTitleBar.setText("");
                    }
                    // Starting the slider here means locationBusinessServiceOutput is already set
                    // when the empty-result branch picks a search radius from CN.
                    downloadImageSlider();
                }

            }

            @Override
            public void onFailed(Exception e) {
                locationDetailService = null;
            }
        };

        locationDetailService.executeAsync();
    }

    private void abortDownloadImageSlider(){
        if(mService != null){
            mService.abort();
            mService = null;
        }
    }

    private void downloadImageSlider(){

        abortDownloadImageSlider();

        // This request uses the location's own country code, unlike the detail request, which uses
        // the current country code.
        LocationImageSliderServiceInput input = new LocationImageSliderServiceInput(mData.countryCode, mData.placeID, mData.addressID);

        mService = new ImageListService(input,ImageListServiceOutput.class);
        mService.setListener(new HttpServiceListener<SDHttpServiceOutput<ImageListServiceOutput>>() {

            @Override
            public void onSuccess(SDHttpServiceOutput<ImageListServiceOutput> output) {

                // Cleared at the start so that a Street View retry calling downloadImageSlider
                // again has nothing to abort.
                mService = null;

                String size;
                String location="";

                int sliderWidth = imageSliderWidth;
                int sliderHeight = imageSliderHeight;

                // Each side is capped on its own: an 1080x810 slider gives "640x480", and a
                // 600x450 slider stays "600x450".
                if (imageSliderWidth > 640) { sliderWidth = 640;}
                if (imageSliderHeight > 480){ sliderHeight = 480;}
                size = sliderWidth+"x"+sliderHeight;

                // The first attempt uses "lat,lng" only when both are non-zero. After one failed
                // metadata call, googleApiCallSteps is 1 and the address is used. Otherwise
                // location stays "".
                if (googleApiCallSteps < 1 && mData.longitude != 0 && mData.latitude != 0){
                    location = mData.latitude+","+mData.longitude;
                }else if (googleApiCallSteps > 0 && mData.address != null){
                    location=mData.address;
                }

                // With no stored images, the Street View lookup is tried instead: the radius is
                // 10, or 50 when CN contains "Car Park".
                if (output.childs.size() < 1){
                    String radius = "10";
                    if (locationBusinessServiceOutput != null){
                        if (locationBusinessServiceOutput.CN != null){
                            if (locationBusinessServiceOutput.CN.contains("Car Park")) {
                                radius = "50";
                            }
                        }
                    }
                    googleApiCall(size, location, radius);
                    return;
                }

                // The adapter and submitPhotoVenue are created once and reused on later reloads;
                // any exception while filling the slider closes the activity.
                try {
                    boolean isSystemProvided = true;
                    if (imageSliderAdapter == null) {
                        imageSliderAdapter = new ImageSliderAdapter(ErpDetailActivityV2.this);
                    }
                    if (submitPhotoVenue == null) {
                        submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
                    }
                    // The flag returned by setData sets the page count passed on: with 3 images,
                    // true gives setViewPage2Listener(4) and false gives 3.
                    isSystemProvided = imageSliderAdapter.setData(output.childs, location, size, mData.venue,submitPhotoVenue);
                    viewPager2.setAdapter(imageSliderAdapter);
                    // Restores the page the user last moved to with the arrows.
                    viewPager2.setCurrentItem(startPager2);
                    if (imageSliderAdapter.getItemCount() > 1) {imageSlideFwd.setVisibility(View.VISIBLE);}

                    if (isSystemProvided) {
                        setViewPage2Listener(output.childs.size() + 1);
                    } else {
                        setViewPage2Listener(output.childs.size());
                    }
                }catch(Exception e){
                    finish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                SDLogger.printStackTrace(e, "Download Image Slider Failed");
                // A failed image list leaves the slider empty and does not try Street View.
                mService = null;
            }

            @Override
            public void onAborted(Exception e) {
                // mService is not cleared here because abortDownloadImageSlider clears it itself
                // after aborting.
                SDLogger.info("Download Image Slider Aborted");
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void setCompletionListener(HttpServiceCompletion<SDHttpServiceOutput<ImageListServiceOutput>> httpServiceCompletion) {

            }
        });

        mService.executeAsync();
    }

    /**
     * Queries the Street View metadata endpoint with the slider size, location, radius, a 120
     * degree field of view and outdoor imagery. OkHttp calls these callbacks off the main thread,
     * so each pager or view change is posted with runOnUiThread.
     */
    private void googleApiCall(String streetViewImageSize, String streetViewLocation, String radius) {

        OkHttpClient client = new OkHttpClient();
        String getURL = URLFactory.getGoogleMaps() + "/maps/api/streetview/metadata";

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getURL).newBuilder();
        urlBuilder.addQueryParameter("fov","120");
        urlBuilder.addQueryParameter("size", streetViewImageSize);
        urlBuilder.addQueryParameter("location", streetViewLocation);
        urlBuilder.addQueryParameter("source","outdoor");
        urlBuilder.addQueryParameter("radius",radius);
        urlBuilder.addQueryParameter("key","YOUR_GOOGLE_API_KEY");

        String url = urlBuilder.build().toString();

        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The first network failure sets the step to 1 and reruns the image list
                        // download, which then uses the address as the location; a second failure
                        // falls through to an empty slider.
                        if (googleApiCallSteps < 1){
                            ++googleApiCallSteps;
                            downloadImageSlider();
                            return;
                        }

                        try {

                            if (imageSliderAdapter == null) {
                                imageSliderAdapter = new ImageSliderAdapter(ErpDetailActivityV2.this);
                            }
                            if (submitPhotoVenue == null) {
                                submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
                            }
                            // An empty slider with no location or size, and with the page
                            // indicator and forward arrow hidden.
                            imageSliderAdapter.setData(null, "", "", "", submitPhotoVenue);
                            viewPager2.setAdapter(imageSliderAdapter);
                            setViewPage2Listener(0);

                        } catch (Exception ex) {
                            finish();
                            return;
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {

                    // The body is read as a string and parsed by Gson into a plain map, so only
                    // the top-level "status" value is checked.
                    String jsonResponse = response.body().string();
                    Map<String, String> mapData = new Gson().fromJson(jsonResponse, new HashMap<String,String>().getClass());

                    if(mapData.get("status") != null) {

                        // Any status containing "OK" means a Street View image exists, so the
                        // slider gets the location and size with no stored images, and the
                        // indicator starts at " 1 of 2 ".
                        if (mapData.get("status").contains("OK")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        if (imageSliderAdapter == null) {
                                            imageSliderAdapter = new ImageSliderAdapter(ErpDetailActivityV2.this);
                                        }
                                        if (submitPhotoVenue == null) {
                                            submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
                                        }
                                        imageSliderAdapter.setData(null, streetViewLocation, streetViewImageSize,"",submitPhotoVenue);
                                        viewPager2.setAdapter(imageSliderAdapter);
                                        viewPager2.setCurrentItem(startPager2);

                                        if (imageSliderAdapter.getItemCount() > 1) {
                                            imageSlideFwd.setVisibility(View.VISIBLE);
                                        }
                                        setViewPage2Listener(1);
                                    } catch (Exception ex) {
                                        finish();
                                        return;
                                    }
                                }
                            });
                        } else {
                            // Any other status gives the same empty slider as a second network
                            // failure.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (imageSliderAdapter == null) {
                                            imageSliderAdapter = new ImageSliderAdapter(ErpDetailActivityV2.this);
                                        }
                                        if (submitPhotoVenue == null) {
                                            submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
                                        }
                                        imageSliderAdapter.setData(null, "", "", "", submitPhotoVenue);
                                        viewPager2.setAdapter(imageSliderAdapter);
                                        setViewPage2Listener(0);
                                    } catch (Exception ex) {
                                        finish();
                                        return;
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // An unsuccessful HTTP reply only closes the body, so the slider stays as it
                    // was and no retry is made.
                    response.body().close();
                }
            }
        });
    }

    /**
     * For totalData N above 0, the indicator starts at " 1 of N+1 " and the forward arrow shows
     * only when N is above 1; for 0, the indicator and forward arrow are hidden.
     */
    private void setViewPage2Listener(int totalData){

        if(totalData > 0) {
            textSlideIndicator.setText(" 1 of " + (totalData+1) + " ");
            textSlideIndicator.setVisibility(View.VISIBLE);
            if(totalData > 1) {
                imageSlideFwd.setVisibility(View.VISIBLE);
            }else{
                imageSlideFwd.setVisibility(View.GONE);
            }
        }
        else{
            imageSlideFwd.setVisibility(View.GONE);
            textSlideIndicator.setVisibility(View.GONE);
        }

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // The count is copied into the callback so each scroll event can work out the page
            // text without other state.
            int data = totalData;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // With data 3, totalPage is 4: position 0 shows " 1 of 4 " and hides the back
                // arrow, and position 3 shows " 4 of 4 " and hides the forward arrow.
                if(data > 0) {
                    int displayPage = position + 1;
                    int totalPage = data + 1;
                    if(displayPage <= totalPage) {
                        textSlideIndicator.setText(" " + displayPage + " of " + totalPage + " ");
                        textSlideIndicator.setVisibility(View.VISIBLE);
                        imageSlideFwd.setVisibility(View.VISIBLE);
                        imageSlideRev.setVisibility(View.VISIBLE);

                        if (displayPage == 1) {imageSlideRev.setVisibility(View.GONE);}
                        else{
                            if (displayPage == totalPage && totalPage > 1){
                                imageSlideFwd.setVisibility(View.GONE);
                            }
                        }
                    }
                    else{
                        // A position past the last counted page hides the indicator and both
                        // arrows.
                        textSlideIndicator.setVisibility(View.GONE);
                        imageSlideRev.setVisibility(View.GONE);
                        imageSlideFwd.setVisibility(View.GONE);
                    }
                }
                else{
                    // With no counted pages, only the indicator is hidden; the arrows keep their
                    // current visibility.
                    textSlideIndicator.setVisibility(View.GONE);
                }
            }
        });
    }

}
