/*
 * Shows a business directory screen for the current country. Four category buttons each pick a
 * fixed set of directory ids, and the matching directories are listed in a vertical RecyclerView
 * with a banner row after the first match. onCreate runs initLayout, initEvent and initData in
 * that order, and initData simulates a tap on the first button so the list loads at start.
 * Directories come from DirectoryProvider and are cached in directorySaved; each button tap
 * filters them on a background AsyncTask and hands the rows to showDirectoryRows on the UI thread.
 * A sliding side menu, the bottom navigation bar and the back button move between this screen and
 * the map, directions, nearby and traffic screens.
 */
package evvero.mobile.modules.businessdirectory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import evvero.mobile.R;
import evvero.mobile.core.Action;
import evvero.mobile.core.InternetManager;
import evvero.mobile.core.SDStory;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.directories.DirectoryProvider;
import evvero.mobile.modules.directories.SdDirectory;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.nearby.NearbyActivityThree;
import evvero.mobile.modules.trafficcamera.TrafficCameraActivityV2;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SDMapSideMenuLayout;
import evvero.mobile.service.URLFactory;

public class BusinessDirectoryActivity extends SDActivity {
    private ItemTouchHelper itemTouchHelper;
    private Timer altTimer;

    /*
    Banner Timer
     */
    private Timer adsTimer;

    private boolean EditListState;
    private View mSideMenuBlocker;
    private SDMapSideMenuLayout mSideMenuLayout;
    private ListView mSearchListView;
    private ListView mMenuListView;
    private EditText mSearchField;
    private LinearLayout layout_spinner;
    private ProgressBar spinner;
    private InputMethodManager mgr;

    /**
     * Set to this activity in initLayout and again in onResume. The row builders, drawable lookups
     * and navigation listener all go through it, and the navigation listener does nothing while it
     * is null.
     */
    private Context mContext;

    private RelativeLayout mSdSmallBanner;
    private RecyclerView recyclerVerticalDirectory;
    private SdRecyclerViewAdapter adapterBusinessDirectory;
    private boolean dataExists = false;

    /**
     * Rows shown by the list. It is created in the constructor so it exists when initLayout hands
     * it to the adapter, and showDirectoryRows only refills it in place.
     */
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> verticalDirectoryList;
    private BusinessDirectoryItem.BusinessDirectoryItemListener businessDirectoryClickListener;
    private BottomNavigationView bottomNavigationView;
    private RelativeLayout buttonThingsToDo, buttonMedical, buttonFoodDirectory, buttonHomeDirectory;
    private TextView textThingsToDo, textMedical, textFoodDirectory, textHomeDirectory;
    /**
     * Directory ids, as numeric strings, of the button last tapped. Each button handler replaces
     * it with a new list, and each row build parses it with Integer.parseInt.
     */
    private List<String> category;
    private List<String> verticalDirectoryData;
    /**
     * Directories from the first DirectoryProvider call. Once this holds at least one entry,
     * getAllDirectory filters this copy instead of fetching again; while it is null or empty,
     * every call goes to the provider.
     */
    private ArrayList<SdDirectory> directorySaved;

    /**
     * Created on the first build that has a matching directory and reused by later builds. It
     * stays null until then, which is why onResume and onPause check it.
     */
    private BusinessDirectoryBanner businessDirectoryBanner;
    private InternetManager internetManager;
	/**
	 * Label of the selected category button. It is both the guard against reloading the same
	 * category and the source of the directory tab title. It starts empty, so the first simulated
	 * click passes the guard.
	 */
	private String bottomNavItemText = "";

    public BusinessDirectoryActivity() {
        verticalDirectoryList = new ArrayList<>();
        category = new ArrayList<>();
        verticalDirectoryData = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate and setContentView, so the inflated layout
        // already uses it.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false); /*
		 * prevents edge-to-edge behaviour
		 */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_directory);
        initialize();
    }

    private void initialize() {

        // Order matters: initLayout finds the views that initEvent attaches listeners to, and
        // initData's simulated click needs the listener set by initEvent.
        initLayout();
        initEvent();
        initData();


    }

    private void initLayout() {

        mSideMenuLayout = (SDMapSideMenuLayout) findViewById(R.id.side_menu);
        mSideMenuBlocker = (View) findViewById(R.id.side_menu_blocker);
        mSearchListView = (ListView) mSideMenuLayout.findViewById(R.id.SearchListView);
        mMenuListView = (ListView) mSideMenuLayout.findViewById(R.id.MenuListView);
        mSearchField = (EditText) mSideMenuLayout.findViewById(R.id.MenuSearchField);
        mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mSdSmallBanner = (RelativeLayout) findViewById(R.id.view_sdmob);
        recyclerVerticalDirectory = (RecyclerView)findViewById(R.id.recyclerVerticalDirectory);

        recyclerVerticalDirectory.setHasFixedSize(true);
        adapterBusinessDirectory = new SdRecyclerViewAdapter(verticalDirectoryList);
        RecyclerView.LayoutManager layoutManagerCategoryList = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerVerticalDirectory.setLayoutManager(layoutManagerCategoryList);
        recyclerVerticalDirectory.setAdapter(adapterBusinessDirectory);

        buttonThingsToDo = (RelativeLayout) findViewById(R.id.buttonThingsToDo);
        buttonMedical = (RelativeLayout) findViewById(R.id.buttonMedical);
        buttonFoodDirectory = (RelativeLayout) findViewById(R.id.buttonFoodDirectory);
        buttonHomeDirectory = (RelativeLayout) findViewById(R.id.buttonHomeDirectory);

        textThingsToDo = (TextView) findViewById(R.id.textThingsToDo);
        textMedical = (TextView) findViewById(R.id.textMedical);
        textFoodDirectory = (TextView) findViewById(R.id.textFoodDirectory);
        textHomeDirectory = (TextView) findViewById(R.id.textHomeDirectory);

        layout_spinner = (LinearLayout)findViewById(R.id.layout_spinner);
        // Hidden until a button handler shows it; the build's onPostExecute hides it again.
        layout_spinner.setVisibility(View.GONE);
        spinner = (ProgressBar)findViewById(R.id.spinner);
        mContext = this;

        bottomNavigationView = (BottomNavigationView)findViewById(R.id.bottomNavigationDefaultDirectory);
        // A null tint list shows the icons in their own colours instead of a shared tint.
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Marks the directory tab as current. At this point bottomNavItemText is still empty, so
        // the listener's directory case leaves the title unchanged.
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_def_directory);

    }

    /**
     * Used as a menu-key toggle for the side menu: each call opens it if closed or closes it if
     * open. Returning false keeps any options menu from showing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (mSideMenuLayout.getIsMenuOpen())
        {
            mSideMenuLayout.slideClose();
        }
        else
        {
            mSideMenuLayout.slideOpen();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
        if (businessDirectoryBanner != null)
            businessDirectoryBanner.resume();
    }

    @Override
    public void onPause() {
        if (businessDirectoryBanner!=null)
            businessDirectoryBanner.pause();
        // Zero transitions are requested both before and after super.onPause, so leaving this
        // screen shows no animation.
        overridePendingTransition(0, 0);
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * Back steps through three states. With the menu closed, it opens the menu. With the menu open
     * on search results, it returns to the menu list and hides the keyboard. With the menu open on
     * the menu list, it returns to MapActivity and finishes this screen, so back never finishes
     * this activity while the menu is closed.
     */
    @Override
    public void onBackPressed() {
        if (mSideMenuLayout.getIsMenuOpen())
        {
            if (mSearchListView.getVisibility() == View.VISIBLE)
            {
                mMenuListView.setVisibility(View.VISIBLE);
                mSearchListView.setVisibility(View.GONE);

                mgr.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
                mSideMenuLayout.requestFocus();
                mSideMenuLayout.slideOpen(77);
            }
            else
            {
                Intent mapIntent = new Intent(this, MapActivity.class);
                // clear the activities above MapActivity off the stack
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mapIntent.putExtra("EXIT", true);
                startActivity(mapIntent);
                finish();
            }
        }
        else
            mSideMenuLayout.slideOpen();
    }

    private void initEvent() {
        mSideMenuLayout.setOnSlideOpen(new Action() {
            @Override
            public void execute() {
                // The blocker is shown only while the menu is open, so touches outside the menu
                // reach it.
                mSideMenuBlocker.setVisibility(View.VISIBLE);
            }
        });

        mSideMenuLayout.setOnSlideClose(new Action() {
            @Override
            public void execute() {
                mSideMenuBlocker.setVisibility(View.GONE);
            }
        });

        // Every touch on the blocker is forwarded to the side menu and consumed, so the views
        // underneath get none while the menu is open.
        mSideMenuBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSideMenuLayout.touchExecutor(event);
                return true;
            }
        });

        // Opens BusinessInfoDirectoryActivity for a tapped directory. The item's hashData seeds a
        // LocationBusinessServiceOutput and four keys are added. populateData is called after the
        // puts, so it runs on the completed map.
        businessDirectoryClickListener = new BusinessDirectoryItem.BusinessDirectoryItemListener() {
            @Override
            public void onBusinessDirectoryItemSelected(BusinessDirectoryItem businessDirectoryData) {
                LocationBusinessServiceOutput locationBusinessServiceOutput = new LocationBusinessServiceOutput(businessDirectoryData.DirectoryItem.hashData);
                locationBusinessServiceOutput.hashData.put("directory_type", "all");
                locationBusinessServiceOutput.hashData.put("cat", String.valueOf(businessDirectoryData.DirectoryItem.categoryID));
                locationBusinessServiceOutput.hashData.put("v", String.valueOf(businessDirectoryData.DirectoryItem.name));
                locationBusinessServiceOutput.hashData.put("t", String.valueOf(11));
                locationBusinessServiceOutput.populateData();

                Intent openIntent = new Intent(BusinessDirectoryActivity.this, BusinessInfoDirectoryActivity.class);
                // The cast selects the Parcelable overload of putExtra.
                openIntent.putExtra("item", (Parcelable)locationBusinessServiceOutput);
                openIntent.putExtra("title", businessDirectoryData.DirectoryItem.name);
                // Country and location are read from SDBlackboard at tap time, not when the list
                // was built.
                openIntent.putExtra("countryCode", SDBlackboard.currentCountryCode);
                openIntent.putExtra("longitude", SDBlackboard.currentLongitude);
                openIntent.putExtra("latitude", SDBlackboard.currentLatitude);
				startActivity(openIntent);
            }
        };

        // Each category button follows the same steps: return if it is already selected, post the
        // choice to SDStory, show the spinner, record its label, and replace category with its
        // ids. It then restyles the buttons so only it is filled, reselects the directory tab to
        // update its title, and rebuilds the list. The other three handlers differ only in label,
        // ids and views.
        buttonThingsToDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on Things To Do finds bottomNavItemText already equal to it and
                // returns, so no event is posted and no rebuild starts.
                if(bottomNavItemText.equals("Things To Do")){
                    return;
                }
                SDStory.post(URLFactory.createGantBusinessMain("Things To Do", 1), SDStory.createDefaultParams());
                layout_spinner.setVisibility(View.VISIBLE);
                bottomNavItemText = "Things To Do";
                category = new ArrayList<>();
                category.clear();
                category.add("7");
                category.add("203");
                category.add("181");
                category.add("2");
                category.add("4");
                // The reset comes before the highlight; otherwise the previously selected button
                // would stay filled.
                resetButtonView();
                buttonThingsToDo.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape_fill));
                textThingsToDo.setTextColor(Color.parseColor("#FFFFFF"));
                // Called after bottomNavItemText is set, so the navigation listener's directory
                // case titles the tab To Do.
                bottomNavigationView.setSelectedItemId(R.id.bottom_nav_def_directory);
                getAllDirectory();
            }
        });

        buttonMedical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bottomNavItemText.equals("Medical")){
                    return;
                }

                SDStory.post(URLFactory.createGantBusinessMain("Medical", 2), SDStory.createDefaultParams());
                layout_spinner.setVisibility(View.VISIBLE);
                bottomNavItemText = "Medical";
                category = new ArrayList<>();
                category.clear();
                category.add("175");
                category.add("109");
                category.add("195");
                resetButtonView();
                buttonMedical.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape_fill));
                textMedical.setTextColor(Color.parseColor("#FFFFFF"));
                bottomNavigationView.setSelectedItemId(R.id.bottom_nav_def_directory);
                getAllDirectory();
            }
        });
        buttonFoodDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bottomNavItemText.equals("Food Dir.")){
                    return;
                }

                SDStory.post(URLFactory.createGantBusinessMain("Food Directory", 3), SDStory.createDefaultParams());
                layout_spinner.setVisibility(View.VISIBLE);
                // The stored label Food Dir. differs from the Food Directory name posted to
                // SDStory; the stored label is what the guard compares and what the tab shows.
                bottomNavItemText = "Food Dir.";
                category = new ArrayList<>();
                category.clear();
                category.add("180");
                category.add("1");
                resetButtonView();
                buttonFoodDirectory.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape_fill));
                textFoodDirectory.setTextColor(Color.parseColor("#FFFFFF"));
                bottomNavigationView.setSelectedItemId(R.id.bottom_nav_def_directory);
                getAllDirectory();
            }
        });
        buttonHomeDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bottomNavItemText.equals("Home Dir.")){
                    return;
                }
                SDStory.post(URLFactory.createGantBusinessMain("Home Directory", 4), SDStory.createDefaultParams());
                layout_spinner.setVisibility(View.VISIBLE);
                bottomNavItemText = "Home Dir.";
                category = new ArrayList<>();
                category.clear();
                category.add("9");
                category.add("157");
                category.add("5");
                resetButtonView();
                buttonHomeDirectory.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape_fill));
                textHomeDirectory.setTextColor(Color.parseColor("#FFFFFF"));
                bottomNavigationView.setSelectedItemId(R.id.bottom_nav_def_directory);
                getAllDirectory();
            }
        });
    }

    /**
     * Returns all four buttons to the outline drawable and the unselected text colour; each caller
     * then fills the chosen one.
     */
    private void resetButtonView(){
        buttonThingsToDo.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape));
        buttonMedical.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape));
        buttonFoodDirectory.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape));
        buttonHomeDirectory.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rectangle_shape));
        textThingsToDo.setTextColor(Color.parseColor("#349934"));
        textMedical.setTextColor(Color.parseColor("#349934"));
        textFoodDirectory.setTextColor(Color.parseColor("#349934"));
        textHomeDirectory.setTextColor(Color.parseColor("#349934"));
    }

    /**
     * Loads the first category at start by running the Things To Do click handler; the guard
     * passes because bottomNavItemText is still empty.
     */
    private void initData(){

        buttonThingsToDo.performClick();
    }

    /**
     * Builds the rows for the current category, either from directorySaved or, when that is null
     * or empty, from a DirectoryProvider fetch that also fills directorySaved. Both paths run the
     * same filter on an AsyncTask. They finish on the UI thread with showDirectoryRows,
     * notifyDataSetChanged and hiding the spinner.
     */
    private void getAllDirectory() {

        // An empty cached list counts as missing, so a country with no directories is fetched
        // again on every tap.
        if(directorySaved != null && directorySaved.size() > 0){
            ArrayList<SdDirectory> directories = directorySaved;

            new AsyncTask<Void, Void, Void>() {
                private final List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> rows = new ArrayList<>();
                private int bannerIndex = -1;

                @Override
                protected Void doInBackground(Void... voids) {
                    Drawable drawableBusiness = null;
                    // The placeholder drawable is loaded once per build and shared by every row.
                    drawableBusiness = mContext.getResources().getDrawable(R.drawable.business_no_photo);

                    int i = 0;
                    // Rows follow the order of directories, not of category. Each directory is
                    // compared with every id and added once per matching id. With directories
                    // ordered 2, 7, 4 and category 7, 203, 181, 2, 4, the rows come out as 2, 7,
                    // 4.
                    for (SdDirectory item : directories) {
                        for (String categoryId : category) {
                            int k = Integer.parseInt(categoryId);
                            if (item.data.id == k) {
                                final BusinessDirectoryItem businessDirectoryItem = new BusinessDirectoryItem(item.data, item.childs, businessDirectoryClickListener, mContext, true, drawableBusiness);
                                rows.add(businessDirectoryItem);
                                i++;

                                // banner goes right after the first matching directory
                                if(i == 1){
                                    // After the first match, rows holds one item, so bannerIndex
                                    // becomes 1 and the banner lands in second place. With no
                                    // match it stays -1 and no banner is shown.
                                    bannerIndex = rows.size();
                                }
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Rows are built off the UI thread, but the shown list is changed only here,
                    // on the UI thread.
                    showDirectoryRows(rows, bannerIndex);
                    adapterBusinessDirectory.notifyDataSetChanged();
                    layout_spinner.setVisibility(View.GONE);
                    super.onPostExecute(aVoid);
                }
            }.execute();
        }else {
            // The completion receives the fetched list, caches it, and runs the same filter as the
            // cached branch.
            DirectoryProvider.getDirectories(SDBlackboard.currentCountryCode, true, new DirectoryProvider.GetDirectoriesCompletion() {
                @Override
                public void finished(ArrayList<SdDirectory> directories) {
                    // Cached before the build starts, so the next tap skips the fetch as long as
                    // the list is not empty.
                    directorySaved = directories;
                    new AsyncTask<Void, Void, Void>() {
                        private final List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> rows = new ArrayList<>();
                        private int bannerIndex = -1;

                        @Override
                        protected Void doInBackground(Void... voids) {
                            Drawable drawableBusiness = null;
                            drawableBusiness = mContext.getResources().getDrawable(R.drawable.business_no_photo);

                            int i = 0;
                            for (SdDirectory item : directories) {
                                for (String categoryId : category) {
                                    int k = Integer.parseInt(categoryId);
                                    if (item.data.id == k) {
                                        final BusinessDirectoryItem businessDirectoryItem = new BusinessDirectoryItem(item.data, item.childs, businessDirectoryClickListener, mContext, true, drawableBusiness);
                                        rows.add(businessDirectoryItem);
                                        i++;

                                        // banner goes right after the first matching directory
                                        if(i == 1){
                                            bannerIndex = rows.size();
                                        }
                                    }
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            showDirectoryRows(rows, bannerIndex);
                            adapterBusinessDirectory.notifyDataSetChanged();
                            layout_spinner.setVisibility(View.GONE);
                            super.onPostExecute(aVoid);
                        }
                    }.execute();

                }
            });
        }
    }

    /**
     * Shows the rows a background build produced, with the banner at bannerIndex when a directory
     * matched. Runs on the UI thread.
     */
    private void showDirectoryRows(List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> rows, int bannerIndex) {
        if (bannerIndex >= 0) {
            if (businessDirectoryBanner == null) {
                businessDirectoryBanner = new BusinessDirectoryBanner(mContext);
            }
            // Rows 2, 7, 4 with bannerIndex 1 become 2, banner, 7, 4. The same banner object is
            // reused across builds.
            rows.add(bannerIndex, businessDirectoryBanner);
        }
        // The list is cleared and refilled in place rather than replaced, because
        // verticalDirectoryList is the list passed to the adapter in initLayout. The caller
        // notifies the adapter afterwards.
        verticalDirectoryList.clear();
        verticalDirectoryList.addAll(rows);
    }

    /**
     * Handles the bottom tabs. Home, directions, nearby and traffic each finish this activity and
     * start their screen with the current location and zero transitions; the directory tab only
     * retitles itself. Returning true lets the tab show as selected; an unknown id or a null
     * mContext returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            if (mContext!= null){
                switch (item.getItemId()) {
                    case R.id.bottom_nav_def_home:
                        Intent mapIntent = new Intent(mContext, MapActivity.class);
                        mapIntent.putExtra("from_splash_screen",false);
                        mapIntent.putExtra("from_another_bottomnavigation",true);
                        mapIntent.putExtra("defaultLongitude", SDBlackboard.currentLongitude);
                        mapIntent.putExtra("defaultLatitude", SDBlackboard.currentLatitude);

                        ((Activity) mContext).finish();
                        overridePendingTransition(0,0);
                        mContext.startActivity(mapIntent);
                        overridePendingTransition(0,0);
                        return true;

                    case R.id.bottom_nav_def_directions:
                        Intent directionIntent = new Intent(mContext, DirectionActivity.class);
                        directionIntent.putExtra("longitude", SDBlackboard.currentLongitude);
                        directionIntent.putExtra("latitude", SDBlackboard.currentLatitude);
                        directionIntent.putExtra("countryCode", SDBlackboard.currentCountryCode);

                        ((Activity) mContext).finish();
                        overridePendingTransition(0,0);
                        mContext.startActivity(directionIntent);
                        overridePendingTransition(0,0);
                        return true;


                    case R.id.bottom_nav_def_nearby:
                        Intent goNearby = new Intent(mContext, NearbyActivityThree.class);
                        goNearby.putExtra("longitude", SDBlackboard.currentLongitude);
                        goNearby.putExtra("latitude", SDBlackboard.currentLatitude);
                        goNearby.putExtra("countryCode", SDBlackboard.currentCountryCode);

                        ((Activity) mContext).finish();
                        overridePendingTransition(0,0);
                        mContext.startActivity(goNearby);
                        overridePendingTransition(0,0);
                        return true;

                    case R.id.bottom_nav_def_traffic:
                        Intent goToTraffic = new Intent(mContext, TrafficCameraActivityV2.class);
                        goToTraffic.putExtra("longitude", SDBlackboard.currentLongitude);
                        goToTraffic.putExtra("latitude", SDBlackboard.currentLatitude);
                        goToTraffic.putExtra("countryCode", SDBlackboard.currentCountryCode);
                        goToTraffic.putExtra("showMenuButton",true);

                        ((Activity) mContext).finish();
                        overridePendingTransition(0,0);
                        mContext.startActivity(goToTraffic);
                        overridePendingTransition(0,0);
                        return true;

                    case R.id.bottom_nav_def_directory:
                        // With bottomNavItemText empty, the title is left as it is. Things To Do
                        // is shortened to To Do, and the other labels are used as stored.
                        if(bottomNavItemText.length() > 0){
                            if(bottomNavItemText.equals("Things To Do")){
                                item.setTitle("To Do");
                            }else {
                                item.setTitle(bottomNavItemText);
                            }
                        }
                        return true;
                }
            }
            return false;
        }
    };
}
