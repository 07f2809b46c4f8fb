/*
 * Shows the details page for an expressway exit, with a photo slider sized to the screen width and
 * a medium-rectangle ad. Once the menu bar has been laid out, the posted runnable in initLayout
 * sizes the slider and starts a chain of requests. The location detail request fills the subtitle
 * and then starts the image list request. If that list is empty, a Street View metadata request
 * decides whether a street-view page is shown. Each request stores its service in a field and
 * clears it when done, so a newer request can abort an older one. All slider updates run on the UI
 * thread and end in setViewPage2Listener, which drives the page indicator and the arrows.
 */
package evvero.mobile.modules.locationdetail.expresswayexit;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

import evvero.mobile.R;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.service.HttpServiceCompletion;
import evvero.mobile.core.service.HttpServiceListener;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.locationdetail.LocationDetailActivity;
import evvero.mobile.modules.locationdetail.SGWallmapsDetailActivity;
import evvero.mobile.modules.locationdetail.businessin.ImageSliderAdapter;
import evvero.mobile.modules.locationdetail.businessin.service.LocationImageSliderServiceInput;
import evvero.mobile.modules.locationdetail.service.LocationDetailService;
import evvero.mobile.modules.locationdetail.service.LocationDetailServiceInput;
import evvero.mobile.modules.locationdetail.service.LocationDetailServiceOutput;
import evvero.mobile.modules.photopreview.service.ImageListService;
import evvero.mobile.modules.photopreview.service.ImageListServiceOutput;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.modules.sdmob.SmallBanner;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;

/**
 * Extends LocationDetailActivity, whose initLayout, initEvents and initData run first through the
 * super calls and supply mData, placeInfoFragment, MenuBar and the base title and buttons used
 * here.
 */
public class ExpressWayExitActivityV2 extends LocationDetailActivity  {

    private SmallBanner mCurrentSmallBanner;
    private AdService adService;

    /**
     * Slider size in pixels, set by the posted runnable in initLayout and read later when building
     * the Street View size string, so both are zero until the menu bar has been measured.
     */
    private int imageSliderWidth,imageSliderHeight;
    private RelativeLayout imageSliderContainer; // container for the view pager
    private ViewPager2 viewPager2;
    private ImageSliderAdapter imageSliderAdapter;
    private ImageView imageSlideRev,imageSlideFwd;
    private TextView textSlideIndicator;
    private ImageListService<ImageListServiceOutput> mService;
    private LinearLayout layout_banner_container_250;
    /**
     * Index of the slider page, refreshed from the pager on each arrow tap and passed back to
     * setCurrentItem whenever a new adapter is attached.
     */
    private int startPager2;
    /**
     * Read from placeInfoFragment only the first time an adapter is filled, then reused for every
     * later setData call.
     */
    private String submitPhotoVenue;
    private ImageButton mShareButtonInFragment,mSaveButtonInFragment, BackButtonWhite;
    private TextView sg_wallmaps_ads;
    private RelativeLayout mSdMobView;
    private RelativeLayout mADXView;

    private LocationBusinessServiceOutput locationBusinessServiceOutput;

    private LocationDetailService locationDetailService ;
    private View recyclerViewExpandableBelow;

    /**
     * Counts failed Street View metadata requests: 0 sends coordinates, and 1 or more sends the
     * address and stops further retries. It is reset to 0 in initData.
     */
    private int googleApiCallSteps = 0;

    /**
     * Places the slider container at full width and the given height, directly below the menu bar,
     * so that the slider always sits under the toolbar.
     */
    private void setImageSliderContainer(int height) {
        RelativeLayout.LayoutParams lpImageContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        lpImageContainer.addRule(RelativeLayout.ALIGN_PARENT_START);
        lpImageContainer.addRule(RelativeLayout.BELOW,R.id.MenuBar);
        imageSliderContainer.setLayoutParams(lpImageContainer);
    }

    /**
     * Wires the in-page buttons after the base class has set its own listeners, so mShareButton
     * already has its click handler when the share delegate below is used.
     */
    @Override
    protected void initEvents() {
        super.initEvents();

        // The base share button is hidden in initData, but performClick still runs its click
        // listener, so this reuses the base share logic.
        mShareButtonInFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareButton.performClick();
            }
        });

        // Does nothing while mData is null. Otherwise it toggles the favorite and refreshes the
        // star in the callback, whether or not an error is reported.
        mSaveButtonInFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mData == null) return;

                FavoriteHelper.toggleFavorite(
                    ExpressWayExitActivityV2.this,
                    SDBlackboard.currentCountryCode,
                    mData,
                    new FavoriteHelper.FavoriteCallback() {
                        @Override
                        public void onFinished(LocationBusinessServiceOutput location, boolean isFav, Exception error) {
                            checkSaveIcon();
                        }
                    }
                );

            }
        });

        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sg_wallmaps_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSGWallmapsDetailActivity();
            }
        });

        imageSlideFwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideImage(false);
            }
        });

        imageSlideRev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideImage(true);
            }
        });

    }

    /**
     * Moves the pager one page back when direction is true and one page forward when it is false,
     * starting from the page currently shown, with a smooth scroll.
     */
    private void slideImage(boolean direction) {

        if (viewPager2 != null && imageSliderAdapter != null) {

            startPager2 = viewPager2.getCurrentItem();
            if (startPager2 > imageSliderAdapter.getItemCount() - 1) return;

            if (direction) { // true = reverse, false = forward
                startPager2 = startPager2 - 1;
            } else {
                startPager2 = startPager2 + 1;
            }
            viewPager2.setCurrentItem(startPager2, true);
        }

    }

    private void openSGWallmapsDetailActivity() {
        Intent i = new Intent(this, SGWallmapsDetailActivity.class);
        startActivity(i);
    }

    /**
     * Shows a filled yellow star when the current location is a favorite for the current country
     * code, and an outlined star otherwise. It is called from initData and after each toggle.
     */
    private void checkSaveIcon() {

        if (FavoriteHelper.isFavorite(
                SDBlackboard.currentCountryCode,
                mData
        )) {
            mSaveButtonInFragment.setImageResource(R.drawable.ic_baseline_star_yellow_24);
        } else {
            mSaveButtonInFragment.setImageResource(R.drawable.ic_baseline_star_border_24);
        }

    }

    /**
     * Swaps the base header for the white back button and the in-page share and save buttons. It
     * hides the slider arrows, the indicator and the progress bar until slider data arrives.
     */
    @Override
    protected void initLayout() {
        super.initLayout();
        is_more_info_page = true;
        // Photos are shown in this activity's slider, so the fragment's own photo area is removed.
        placeInfoFragment.removePhotoLayout();
        imageSliderContainer = findViewById(R.id.imageSliderContainer);
        BackButtonWhite = findViewById(R.id.BackButtonWhite);
        mShareButtonInFragment = findViewById(R.id.ShareButtoninFragment);
        mSaveButtonInFragment = findViewById(R.id.SaveButtonInFragment);
        mBackButton.setVisibility(View.GONE);
        BackButtonWhite.setVisibility(View.VISIBLE);
        mShareButtonInFragment.setVisibility(View.VISIBLE);
        mSaveButtonInFragment.setVisibility(View.VISIBLE);

        layout_banner_container_250 = findViewById(R.id.layout_banner_container_250);
        mSdMobView = findViewById(R.id.view_sdmob_250);
        mADXView = findViewById(R.id.view_adx_250);
        sg_wallmaps_ads = findViewById(R.id.sg_wallmaps_ads);

        recyclerViewExpandableBelow = findViewById(R.id.recyclerViewExpandableBelow);
        recyclerViewExpandableBelow.setVisibility(View.VISIBLE);

        // Posting to MenuBar runs the code after layout, when getMeasuredWidth returns a real
        // value. Downloads start only here, so imageSliderWidth and imageSliderHeight are set
        // before any response reads them.
        MenuBar.post(new Runnable() {

            @Override
            public void run() {
                imageSliderWidth = MenuBar.getMeasuredWidth();
                // Keeps a 4:3 slider; for example a width of 1080 gives a height of 810.
                imageSliderHeight = (int) (imageSliderWidth* 0.75f);

                setImageSliderContainer(imageSliderHeight);

                downloadLocationDetail();
                loadMoreInfoPageBanner();

            }
        });

        viewPager2 = findViewById(R.id.view_pager);
        textSlideIndicator = findViewById(R.id.textSlideIndicator);
        textSlideIndicator.setVisibility(View.GONE);
        imageSlideFwd = findViewById(R.id.imageSlideFwd);
        imageSlideFwd.setVisibility(View.GONE);
        imageSlideRev = findViewById(R.id.imageSlideRev);
        imageSlideRev.setVisibility(View.GONE);
        layoutProgressBar.setVisibility(View.GONE);
}

    /**
     * Only makes the 250-high banner container visible. The ads themselves are created and loaded
     * in onResume.
     */
    private void loadMoreInfoPageBanner(){

        layout_banner_container_250.setVisibility(View.VISIBLE);

    }

    /**
     * Pauses ads before the activity's own pause handling. Nothing happens if onResume has not yet
     * created the service.
     */
    @Override
    public void onPause() {
        if (adService != null)
            adService.pause();
        super.onPause();
    }

    /**
     * The first resume creates the ad service with medium-rectangle sizes for both the SdMob view
     * and the ADX view, then loads it. Every later resume only resumes that same service.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adService != null)
            adService.resume();
        else {
            adService = new AdService(
                    ExpressWayExitActivityV2.this,
                    true,
                    SdMob.ad_bnr_more_info_page.id,
                    AdSize.MEDIUM_RECTANGLE,
                    mSdMobView,
                    null,
                    AdSize.MEDIUM_RECTANGLE,
                    mADXView,
                    AdService.admob_order,
                    AdService.adx_order,
                    AdService.admob_order
            );
            adService.loadAds();
        }

    }

    /**
     * Runs after the base class has loaded mData. When a location is present it clears the title
     * and hides the base save and share buttons, because the in-page copies replace them.
     */
    @Override
    protected void initData() {
        super.initData();
        if (mData != null) {

            // A new location starts again from the coordinate-based Street View lookup.
            googleApiCallSteps = 0;

            mTitleBar.setText("");

            mSaveButton.setVisibility(View.GONE);

            mShareButton.setVisibility(View.GONE);

            checkSaveIcon();

        }
    }

    /**
     * Aborts any location detail request still running, then requests details for mData's place
     * and address. mData is read without a null check, so it must be set before the posted
     * runnable in initLayout calls this.
     */
    private void downloadLocationDetail() {

        if (locationDetailService != null) {
            locationDetailService.abort();
            locationDetailService = null;
        }

        LocationDetailServiceInput locationDetailServiceInput = new LocationDetailServiceInput(SDBlackboard.currentCountryCode, mData.placeID, mData.addressID);

        locationDetailService = new LocationDetailService(locationDetailServiceInput) {
            @Override
            public void onSuccess(SDHttpServiceOutput<LocationDetailServiceOutput> output) {
                // Clearing the field marks the request as finished, so the next call has nothing
                // to abort.
                locationDetailService = null;
                // Only the first child is used. With no children, neither the subtitle nor the
                // image slider is loaded.
                if (output.childs.size() > 0) {
                    locationBusinessServiceOutput = new LocationBusinessServiceOutput(output.childs.get(0).hashData);
                    // If ZN or CN is missing, only the title line is skipped. The image slider
                    // still downloads.
                    if (locationBusinessServiceOutput.ZN != null && locationBusinessServiceOutput.CN != null)
                        placeInfoFragment.setTitleBelow(locationBusinessServiceOutput.ZN + ", " + locationBusinessServiceOutput.CN);
                    String CN = locationBusinessServiceOutput.CN;
                    mTitleBar.setText("");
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

    /**
     * Aborting and clearing mService makes sure at most one image list request is in flight.
     */
    private void abortDownloadImageSlider() {
        if (mService != null) {
            mService.abort();
            mService = null;
        }

    }

    /**
     * Requests the place's image list using mData's own country code. The success handler either
     * fills the slider with the returned images or, when there are none, falls back to
     * googleApiCall. A failed metadata request calls this method again, with googleApiCallSteps
     * raised to 1.
     */
    private void downloadImageSlider() {


        abortDownloadImageSlider();

        LocationImageSliderServiceInput input = new LocationImageSliderServiceInput(
                mData.countryCode,
                mData.placeID,
                mData.addressID
        );
        mService = new ImageListService<ImageListServiceOutput>(input,ImageListServiceOutput.class);
        mService.setListener(new HttpServiceListener<SDHttpServiceOutput<ImageListServiceOutput>>() {
            @Override
            public void setCompletionListener(HttpServiceCompletion<SDHttpServiceOutput<ImageListServiceOutput>> listener) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(SDHttpServiceOutput<ImageListServiceOutput> output) {
                mService = null;

                int sizeX ;
                int sizeY ;
                String size,streetViewLocation,radius;

                // Caps the Street View image at 640x480. For example, a 1080x810 slider sends
                // "640x480", while a 600x450 slider sends "600x450".
                sizeX = imageSliderWidth;
                sizeY = imageSliderHeight;
                if (imageSliderWidth > 640)
                    sizeX = 640;
                if (imageSliderHeight > 480)
                    sizeY = 480;
                size = sizeX + "x" + sizeY;

                // googleApiCallSteps picks the location sent to the Street View metadata call. On
                // the first attempt it uses "lat,long", but only when both are non-zero. After
                // one failed request it uses mData.address. Otherwise the location is empty.
                if(googleApiCallSteps<1 && mData.longitude!=0 && mData.latitude!=0){
                    streetViewLocation = mData.latitude + "," + mData.longitude;
                } else if(googleApiCallSteps>0 && mData.address!=null){
                    streetViewLocation = mData.address;
                } else {
                    streetViewLocation = "";
                }
                radius = "10";

                // if its car park, set the search radius to 50m instead of default 10m
                if(locationBusinessServiceOutput != null && locationBusinessServiceOutput.CN!=null && locationBusinessServiceOutput.CN.contains("Car Park")){
                    radius = "50";
                }

                // With no uploaded images, googleApiCall decides what the slider shows.
                if (output.childs.size() < 1) {
                    googleApiCall(size,streetViewLocation,radius);
                    return;
                }

                try {

                    // The adapter is created once and reused, and each response replaces its data
                    // through setData.
                    if (imageSliderAdapter == null) {
                        imageSliderAdapter = new ImageSliderAdapter(ExpressWayExitActivityV2.this);
                    }

                    if (submitPhotoVenue == null) {
                        submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
                    }

                    // setData returns whether an extra 360 page was added, which changes the page
                    // count passed to the indicator below.
                    boolean is360 = imageSliderAdapter.setData(output.childs,  streetViewLocation,  size, mData.venue, submitPhotoVenue);

                    viewPager2.setAdapter(imageSliderAdapter);
                    viewPager2.setCurrentItem(startPager2);

                    // The forward arrow appears as soon as there is a second page.
                    // setViewPage2Listener then recomputes it from the page count.
                    if (imageSliderAdapter.getItemCount() > 1)
                        imageSlideFwd.setVisibility(View.VISIBLE);

                    //display 360
                    if (is360) {
                        // For example, 3 images with a 360 page give totalData 4, and the
                        // indicator starts at " 1 of 5 ".
                        setViewPage2Listener(output.childs.size()+1);
                    } else {
                        setViewPage2Listener(output.childs.size());
                    }

                } catch (Exception e) {
                    // Any error while filling the slider closes the activity.
                    finish();
                }

            }

            @Override
            public void onFailed(Exception e) {
                SDLogger.printStackTrace(e, "Download Image Slider Failed");
                // Clears the field without retrying, so the slider keeps whatever it showed
                // before.
                mService = null;
            }

            @Override
            public void onAborted(Exception e) {
                SDLogger.info("Download Image Slider Aborted");
            }
        });

        mService.executeAsync();

    }

    /**
     * Asks the Street View metadata endpoint whether a panorama exists near the location, within
     * the given radius. OkHttp runs the callbacks on a background thread, so every view change is
     * posted with runOnUiThread.
     */
    private void googleApiCall(String streetViewImageSize, String streetViewLocation,String radius){
        // A new client is built for each call.
        OkHttpClient okHttpClient = new OkHttpClient();
        String url=URLFactory.getGoogleMaps() + "/maps/api/streetview/metadata";
        HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();

        httpBuider.addQueryParameter("fov","120");
        httpBuider.addQueryParameter("size",streetViewImageSize); // format WIDTHxHEIGHT
        httpBuider.addQueryParameter("location",streetViewLocation);
        httpBuider.addQueryParameter("source","outdoor");
        httpBuider.addQueryParameter("radius",radius); // search radius in metres
        httpBuider.addQueryParameter("key","YOUR_GOOGLE_MAPS_API_KEY");

        String requestUrl = httpBuider.build().toString();
        Request request = new Request.Builder().url(requestUrl).build();
        Call googleCall = okHttpClient.newCall(request);

        // Outcomes are handled as follows. A network failure retries once through
        // downloadImageSlider using the address. A status containing "OK" shows the street-view
        // page. Any other status, or a failure after the retry, shows the adapter with no image
        // data.
        googleCall.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the first failure the counter becomes 1, and downloadImageSlider runs
                        // again, now sending mData.address, or an empty location if the address is
                        // null.
                        if (googleApiCallSteps < 1) {
                            googleApiCallSteps++;
                            downloadImageSlider();
                            return;
                        }
                        try {

                            if (imageSliderAdapter == null) {
                                imageSliderAdapter = new ImageSliderAdapter(ExpressWayExitActivityV2.this);
                            }

                            if (submitPhotoVenue == null) {
                                submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
                            }

                            // Gives the adapter no images and no Street View location, keeping
                            // only the submit-photo venue, and hides the indicator by passing 0.
                            boolean is360 = imageSliderAdapter.setData(null, "",  "", "", submitPhotoVenue);
                            viewPager2.setAdapter(imageSliderAdapter);
                            setViewPage2Listener(0);
                        } catch (Exception ee) {
                            finish();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {

                // An unsuccessful HTTP status only closes the body, so the slider is left as it
                // was.
                if (response.isSuccessful()) {

                    String body = response.body().string();
                    // Gson parses the body into a plain map, so status is read by key and cast to
                    // String.
                    HashMap<String,Object> jsonHashMap = new Gson().fromJson(body, new HashMap<String,Object>().getClass());

                    // status is "OK" when a street view panorama exists, otherwise e.g. "ZERO_RESULTS"
                    if (jsonHashMap.get("status") == null)
                        return;

                    // contains matches "OK" anywhere in the status string, not only an exact
                    // value.
                    if (((String)jsonHashMap.get("status")).contains("OK")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (imageSliderAdapter == null) {
                                        imageSliderAdapter = new ImageSliderAdapter(ExpressWayExitActivityV2.this);
                                    }

                                    if (submitPhotoVenue == null) {
                                        submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
                                    }

                                    // Uses the same location and size that were sent in the
                                    // metadata request, with no uploaded images.
                                    boolean is360 = imageSliderAdapter.setData(null, streetViewLocation,  streetViewImageSize, "", submitPhotoVenue);
                                    viewPager2.setAdapter(imageSliderAdapter);
                                    viewPager2.setCurrentItem(startPager2);

                                    if (imageSliderAdapter.getItemCount() > 1)
                                        imageSlideFwd.setVisibility(View.VISIBLE);

                                    //display 360
                                    if (is360) {
                                        // A count of 1 makes the indicator read " 1 of 2 " and
                                        // hides the forward arrow at first.
                                        setViewPage2Listener(1);
                                    } else {
                                        setViewPage2Listener(1);
                                    }
                                } catch (Exception e) {
                                    finish();
                                }

                            }

                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (imageSliderAdapter == null) {
                                        imageSliderAdapter = new ImageSliderAdapter(ExpressWayExitActivityV2.this);
                                    }

                                    if (submitPhotoVenue == null) {
                                        submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
                                    }

                                    // No panorama was found, so the adapter gets neither images
                                    // nor a Street View location.
                                    boolean is360 = imageSliderAdapter.setData(null, "",  "", "", submitPhotoVenue);
                                    viewPager2.setAdapter(imageSliderAdapter);

                                    //display 360
                                    if (is360) {
                                        setViewPage2Listener(0);
                                    } else {
                                        setViewPage2Listener(0);
                                    }
                                } catch (Exception e) {
                                    finish();
                                }

                            }

                        });
                    }



                } else {
                    // The body is closed here because it is never read on this path.
                    response.body().close();
                }
            }
        });
    }

    /**
     * totalData is the number of pages beyond the first one counted by the indicator, so it shows
     * "n of totalData+1". At 0 the indicator and the forward arrow are hidden. A callback is
     * registered on each call, and it keeps the text and arrows in sync while scrolling.
     */
    private void setViewPage2Listener(final int totalData){

        // For example, totalData 3 gives " 1 of 4 ".
        String showText = " 1 of " + (totalData+1) + " ";
        if(totalData > 0)
            textSlideIndicator.setText(showText);

        if(totalData > 0){
            textSlideIndicator.setVisibility(View.VISIBLE);
            // The forward arrow is shown only when at least two pages follow the first.
            if(totalData > 1)
                imageSlideFwd.setVisibility(View.VISIBLE);
            else
                imageSlideFwd.setVisibility(View.GONE);
        } else {
            imageSlideFwd.setVisibility(View.GONE);
            textSlideIndicator.setVisibility(View.GONE);
        }

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                if (totalData > 0) {
                    // ViewPager2 positions start at 0, and the indicator counts from 1.
                    position = position + 1;
                    if (position <= (totalData+1)) {
                        String showText = " "+ position +" of " + (totalData+1) + " ";
                        textSlideIndicator.setText(showText);
                        textSlideIndicator.setVisibility(View.VISIBLE);
                        imageSlideFwd.setVisibility(View.VISIBLE);
                        imageSlideRev.setVisibility(View.VISIBLE);

                        // For example, with totalData 3 the back arrow is hidden on page 1 and the
                        // forward arrow is hidden on page 4. Both arrows are visible in between.
                        if(position == 1)
                            imageSlideRev.setVisibility(View.GONE);
                        else if(position == (totalData+1) && (totalData+1) > 1)
                            imageSlideFwd.setVisibility(View.GONE);

                    }else{
                        // Positions beyond totalData+1 hide the indicator and both arrows.
                        textSlideIndicator.setVisibility(View.GONE);
                        imageSlideRev.setVisibility(View.GONE);
                        imageSlideFwd.setVisibility(View.GONE);
                    }
                } else {
                    textSlideIndicator.setVisibility(View.GONE);
                }
            }
        });
    }

}
