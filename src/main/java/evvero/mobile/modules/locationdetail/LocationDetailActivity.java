/*
 * Shows the detail screen for one place passed in the launching intent: it writes the place's
 * title, subtitle and image into the embedded PlaceInfoFragment and answers that fragment's button
 * taps. onCreate runs initLayout, initEvents and initData in that order, so views are found before
 * listeners attach and the fragment exists before initData writes into it. initData copies the
 * parcelled place into mData, which the share, save and fragment callbacks read later at tap time.
 * A small ad banner is loaded at once when the network is up, or by a one-second polling timer
 * once it comes up; onPause stops the banner's reload and onDestroy cancels the timer.
 */
package evvero.mobile.modules.locationdetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.InternetManager;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.sdmob.SmallBanner;
import evvero.mobile.modules.share.ShareManager;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SdMob;

/**
 * Implements the fragment's listener interface because PlaceInfoFragment.onAttach takes its button
 * callback from the host activity and throws if the host does not implement it.
 */
public class LocationDetailActivity extends SDActivity implements PlaceInfoFragment.OnPlaceInfoFragmentInteractionListener
{
    /**
     * Both flags are set false in onCreate; if either is true when loadSmallBanner runs, the
     * banner container is hidden and no banner is created.
     */
    public boolean is_bus_arrival;
    public boolean is_more_info_page;
    public RelativeLayout button_business_photo_layout;
    public LinearLayout layout_banner_container;
    public RelativeLayout layout_cell_line;
    public RelativeLayout MenuBar;

    // UI Components
    protected FrameLayout           fragmentInfoContainer;

    protected LinearLayout          layoutContent;
    protected LinearLayout          layoutPhone;
    protected TextView              textViewPhone;
    protected LinearLayout          layoutBusinessInHeader;
    protected Button                buttonCarPark;
    protected Button                buttonAll;
    protected Button                buttonCategory;

    protected RecyclerView          recyclerViewContent;

    protected ViewGroup             bannerContainer;

    protected PlaceInfoFragment     placeInfoFragment;

    protected RelativeLayout        layoutProgressBar;

    protected Button                mBackButton;
    protected TextView              mTitleBar;
    protected ImageButton           mShareButton;
    protected ImageButton           mSaveButton;

    protected ProgressBar                   progressBar;

    /**
     * Copy of the place built in initData from the intent extra's hashData; it stays null when the
     * intent has no "data" extra.
     */
    protected LocationBusinessServiceOutput     mData;

    protected SdRecyclerViewAdapter recyclerViewContentAdapter;
    /**
     * Row list passed to the SdRecyclerViewAdapter in initData.
     */
    protected List<SdRecyclerViewItemInterface<?>>   mDataset = new ArrayList<>();

    /**
     * Kept in a field so onScrolled can ask it for the first visible position; its flag can switch
     * vertical scrolling off.
     */
    public CustomLinearLayoutManager customLayoutManager;

    /**
     * Polls for network until the banner can load; cancelled once the banner loads or in
     * onDestroy.
     */
    private Timer adsTimer;
    /**
     * Refreshed by onScrolled on every scroll step.
     */
    public int findFirstVisibleItemPosition =0;

    public int startX = 0;
    public int startY = 0;
    public int distanceX = 0;
    public int distanceY = 0;

    public boolean showbanner =true;
    public boolean from_sd_ai = false;
    /**
     * The initializer is overwritten in initData, which stores -1 when the intent carries no such
     * extra.
     */
    public int lastFirstVisiblePosition = 0;

    private RelativeLayout layout_before_interstitial_splash;
    private LinearLayout layout_before_interstitial;

    private InternetManager     internetManager;
    private Timer altTimer;

    /**
     * Drag state kept by onScrollListener: a drag start sets RVDrag and clears RVIdle, and coming
     * to rest after a drag does the reverse.
     */
    public boolean RVDrag = false;
    public boolean RVIdle = false;

    /**
     * The current banner; its reload is stopped in onPause and before a new banner replaces it.
     */
    private SmallBanner smallBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Applied before super.onCreate and setContentView so the overlay is already in the theme
        // when the window and views are built; force false keeps attributes the theme already
        // defines.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_detail);

        is_bus_arrival = false;
        is_more_info_page = false;

        // Order matters: initEvents needs the buttons found by initLayout, and initData needs
        // placeInfoFragment and recyclerViewContent to be set.
        initLayout();
        initEvents();
        initData();
    }

    @Override
    public void onPause()
    {
        if (smallBanner!=null) smallBanner.setStopReload(true);

        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back always finishes this screen, even when it was opened from SD AI, where the
        // on-screen back button reopens MapActivity instead; the event is still passed on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initLayout()
    {
        fragmentInfoContainer = (FrameLayout) findViewById(R.id.fragmentInfoContainer);

        layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
        layoutPhone = (LinearLayout) findViewById(R.id.layout_button_phone);
        textViewPhone = (TextView) findViewById(R.id.textview_phone);
        layoutBusinessInHeader = (LinearLayout) findViewById(R.id.businessInHeader);
        buttonCarPark = (Button) findViewById(R.id.button_carpark);
        buttonAll = (Button) findViewById(R.id.button_all);
        buttonCategory = (Button) findViewById(R.id.button_category);


        recyclerViewContent = (RecyclerView) findViewById(R.id.recyclerViewContent);
        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);

        // The fragment is declared in the layout, so it exists once setContentView returns, and
        // its setters can be called directly from here and from initData.
        placeInfoFragment = (PlaceInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceInfo);

        layoutProgressBar = (RelativeLayout) findViewById(R.id.layoutProgressBar);

        mBackButton = (Button) findViewById(R.id.BackButton);
        mTitleBar = (TextView) findViewById(R.id.TitleBar);
        mShareButton = (ImageButton) findViewById(R.id.ShareButton);
        mSaveButton = (ImageButton) findViewById(R.id.SaveButton);


        progressBar = (ProgressBar) findViewById(R.id.progressBar2);

        layout_banner_container = (LinearLayout) findViewById(R.id.layout_banner_container);
        button_business_photo_layout = (RelativeLayout) findViewById(R.id.button_business_photo_layout);

        layout_cell_line =(RelativeLayout) findViewById(R.id.layout_cell_line);
        // The cell line and both interstitial layouts start hidden; nothing else in this class
        // shows them.
        layout_cell_line.setVisibility(View.GONE);
        MenuBar = (RelativeLayout) findViewById(R.id.MenuBar);

        layout_before_interstitial = (LinearLayout) findViewById(R.id.layout_before_interstitial);
        layout_before_interstitial.setVisibility(View.GONE);

        layout_before_interstitial_splash = (RelativeLayout) findViewById(R.id.layout_before_interstitial_splash);
        layout_before_interstitial_splash.setVisibility(View.GONE);

        // When the preference is off, the fragment's direction icon and text are hidden. onDestroy
        // sets the preference back to true, so the next detail screen shows them unless something
        // clears it again.
        if (!SDPreferences.getInstance().getDirectionIcon()){
            placeInfoFragment.removeDirectionIcon();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDPreferences.getInstance().setDirectionIcon(true);
        // Stops the polling task so it cannot call loadSmallBanner after the activity is
        // destroyed.
        if (adsTimer != null) adsTimer.cancel();
    }

    protected void initEvents()
    {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When opened from SD AI, back goes to MapActivity marked as coming from the
                // splash screen instead of to the screen below; startActivity still works after
                // finish because the activity is only marked as finishing.
                if(from_sd_ai){
                    Intent intent = new Intent(LocationDetailActivity.this, MapActivity.class);
                    intent.putExtra("from_splash_screen", true);
                    finish();
                    startActivity(intent);
                }
                else {
                    finish();
                }
            }
        });

        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is built asynchronously and handed back through the callback;
                // only then is the share sheet started with the venue and that text.
                ShareManager.buildShareText(SDBlackboard.currentCountryCode, mData, new ShareManager.Callback() {
                    @Override
                    public void onShareTextGenerated(String shareText) {
                        ShareManager.share(LocationDetailActivity.this, mData.venue, shareText);
                    }
                });
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no place loaded there is nothing to save or unsave.
                if (mData == null) return;

                FavoriteHelper.toggleFavorite(LocationDetailActivity.this, SDBlackboard.currentCountryCode, mData, new FavoriteHelper.FavoriteCallback() {
                    @Override
                    public void onFinished(LocationBusinessServiceOutput data, boolean isFavorite, Exception e) {
                        // The star is refreshed on every finish, whatever isFavorite or e report,
                        // because checkSaveIcon asks FavoriteHelper again for the stored state.
                        checkSaveIcon();
                    }
                });
            }
        });

    }

    protected void initData()
    {
        Intent intent = getIntent();
        LocationBusinessServiceOutput data = (LocationBusinessServiceOutput)intent.getParcelableExtra("data");
        this.showbanner = intent.getBooleanExtra("showbanner", true);
        this.from_sd_ai = intent.getBooleanExtra("from_sd_ai", false);
        // -1 marks that the launcher passed no position.
        this.lastFirstVisiblePosition = intent.getIntExtra("lastFirstVisiblePosition", -1);

        if (data != null) {
            mData = new LocationBusinessServiceOutput(data.hashData);

            checkSaveIcon();

            // A place with no category and neither venue nor address is treated as a bare
            // coordinate. Its title is built with seven decimals under Locale.US so the decimal
            // point is always a dot; for example latitude 1.3 and longitude 103.8 become
            // "1.3000000, 103.8000000". The empty subtitle hides the fragment's detail line.
            if (mData.categoryID==0 && (mData.venue==null && mData.address==null)) {
                placeInfoFragment.setTitle(String.format(Locale.US, "%.7f", mData.latitude)+ ", " + String.format(Locale.US, "%.7f", mData.longitude));
                placeInfoFragment.setSubtitle("");
            }
            else {
                // A null venue or address leaves the fragment's existing text in place.
                if (mData.venue!=null) placeInfoFragment.setTitle(mData.venue);
                if (mData.address!=null) {
                    // A unit number is put in front of the address, so unitNo "A" with address "B"
                    // shows "A, B"; a null or empty unit number shows only the address.
                    if (mData.unitNo!=null && mData.unitNo.length()>0)
                        placeInfoFragment.setSubtitle(mData.unitNo+", "+mData.address);
                    else
                        placeInfoFragment.setSubtitle(mData.address);
                }
            }
            // The fragment stores the URI but only loads it while its photo view is visible.
            if(mData.imageURL != null){
                placeInfoFragment.setImageURI(mData.imageURL);
            }
        }

        // The raw List cast lets the list of wildcard item types be passed to the adapter
        // constructor.
        recyclerViewContentAdapter = new SdRecyclerViewAdapter((List) mDataset);
        customLayoutManager = new CustomLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        customLayoutManager.setScrollEnabled(true);
        recyclerViewContent.setAdapter(recyclerViewContentAdapter);
        recyclerViewContent.setLayoutManager(customLayoutManager);
        // The listener keeps findFirstVisibleItemPosition and the RVDrag/RVIdle pair up to date.
        recyclerViewContent.addOnScrollListener(onScrollListener);

        // load banner

        internetManager = new InternetManager(this);

        adsTimer = new Timer();
        // When the network is already up, the unused timer is cancelled and the banner is loaded
        // straight away.
        if (internetManager.isNetworkAvailable()) {
            adsTimer.cancel();
            loadSmallBanner();
        }
        else {
            // poll every second until the network is available, then load the banner
            adsTimer.scheduleAtFixedRate(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's own thread; runOnUiThread moves the
                            // network check and banner creation onto the main thread, where views
                            // may be touched.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (internetManager.isNetworkAvailable()) {
                                        // Cancelling first stops later ticks from creating more
                                        // banners once one has loaded.
                                        adsTimer.cancel();
                                        loadSmallBanner();
                                    }
                                }
                            });
                        }
                    },1000,1000);
        }
    }


    @JavascriptInterface
    public void resize(final float height)
    {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }



    /**
     * Yellow star when FavoriteHelper reports the place as saved for the current country code,
     * white otherwise.
     */
    private void checkSaveIcon() {
        if (FavoriteHelper.isFavorite(SDBlackboard.currentCountryCode, mData)) {
            mSaveButton.setImageResource(R.drawable.ic_star_yellow);
        }
        else {
            mSaveButton.setImageResource(R.drawable.ic_star_white);
        }
    }

    protected void loadSmallBanner()
    {
        if (is_bus_arrival || is_more_info_page)
        {
            layout_banner_container.setVisibility(View.GONE);
        }
        else {
            // Stops the old banner's reload before a new one takes over bannerContainer, so two
            // banners do not keep reloading.
            if (smallBanner!=null) smallBanner.setStopReload(true);
            smallBanner = SmallBanner.createAdManagerBanner(this, bannerContainer, SdMob.ad_manager_building_directory);
        }
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                if (RVDrag) {//RV stops after dragging
                    RVIdle = true;
                    RVDrag = false;
                }
            }

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (!RVDrag) {
                    RVDrag = true;
                    RVIdle = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Recorded on every scroll event, including scrolls the program itself triggers, not
            // only on user drags.
            findFirstVisibleItemPosition = customLayoutManager.findFirstVisibleItemPosition();
        }
    };



    /**
     * Disabled plus selected marks a filter button as the active one; the matching enable method
     * reverses both flags.
     */
    protected void disableButtonAll()
    {
        buttonAll.setEnabled(false);
        buttonAll.setSelected(true);
    }

    protected void disableButtonCategory()
    {
        buttonCategory.setEnabled(false);
        buttonCategory.setSelected(true);
    }

    protected void enableButtonCategory()
    {
        buttonCategory.setEnabled(true);
        buttonCategory.setSelected(false);
    }

    protected void enableButtonAll()
    {
        buttonAll.setEnabled(true);
        buttonAll.setSelected(false);
    }

    /**
     * Resets the category, car-park and all buttons to enabled and unselected, then marks the
     * given button as the active one. For example, passing buttonCarPark leaves category and all
     * enabled and car park disabled and selected.
     */
    protected void disableButon(Button button)
    {
        buttonCategory.setEnabled(true);
        buttonCategory.setSelected(false);

        buttonCarPark.setEnabled(true);
        buttonCarPark.setSelected(false);

        buttonAll.setEnabled(true);
        buttonAll.setSelected(false);

        button.setEnabled(false);
        button.setSelected(true);
    }

    /**
     * Called from PlaceInfoFragment.onAttach during setContentView, before initData runs. The
     * callbacks read mData when tapped rather than when they are created, so they see the place
     * that initData loaded.
     */
    @Override
    public PlaceInfoFragment.PlaceInfoFragmentCallback onAttachPlaceInfoFragment()
    {
        PlaceInfoFragment.PlaceInfoFragmentCallback callback = new PlaceInfoFragment.PlaceInfoFragmentCallback()
        {
            public void onButtonBusinessPhotoClicked()
            {
                // Opens the photo preview at index 0.
                SDActivityHelper.startActivityPhotoPreview(LocationDetailActivity.this, mData,0);
            }

            public void onButtonDirectionClicked()
            {
                SDActivityHelper.startActivityDirection(LocationDetailActivity.this, null, mData, true);
            }

            public void onButtonMapClicked()
            {
                SDActivityHelper.startActivityMapPreview(LocationDetailActivity.this, mData);
            }

            // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
            // without the user; nothing happens when there is no place or no phone number.
            public void onButtonTipsClicked()
            {
                if (mData!=null && mData.phoneNumber!=null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mData.phoneNumber));
                    startActivity(intent);
                }
            }

        };
        return callback;
    }

    /**
     * Inner layout manager whose vertical scrolling can be turned off without detaching it from
     * the list.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {

        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }


        // Added a flag for enable/disable scroll ability
        private boolean isScrollEnabled = true;

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        // To check enable/disable status
        public boolean getScrollEnabledStatus(){
            return isScrollEnabled;
        }

        /**
         * When the flag is off, RecyclerView treats the list as unable to scroll vertically, so
         * both drags and programmatic scrolls are ignored.
         */
        @Override
        public boolean canScrollVertically() {
            // Return default only if scroll ability is enable
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}
