/*
 * Shows the favorites saved on the device for one country, split into six category boxes that each
 * carry a count, an arrow and a grey highlight. Views are bound first, then the country name is
 * looked up from the side menu's country list, and a background count query fills the six totals.
 * When the counts arrive, every cached list is cleared and a click on the selected box is
 * replayed. Each box click resets the selection visuals and then either copies that category's
 * cached list into favoriteData, the list given to the adapter, or calls loadFavoriteList to fetch
 * it. Picking another country in the dialog changes mCountryCode and runs the count query again,
 * which reloads the current box.
 */
package evvero.mobile.modules.favorite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.SDAsyncTask;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.gis.maps.MapView;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.favorite.service.FavoriteListServiceOutput;
import evvero.mobile.sd.SDMapSideMenuLayout;
import evvero.mobile.service.countrylist.CountryListServiceOutput;
import evvero.mobile.service.statelist.StateListServiceOutput;

public class FavoriteOfflineActivity extends SDActivity {
	
	/**
	 * Count labels inside each box; setFavoriteCount writes the totals into them.
	 */
	private TextView mTextViewTotalBusinesses;
	private TextView mTextViewTotalPlaces;
	private TextView mTextViewTotalDirectories;
	private TextView mTextViewTotalRoutes;
	private TextView mTextViewTotalBusRoutes;
	private TextView mTextViewTotalNoAddress;

	/**
	 * Root views of the six category boxes. Their click listeners decide what the list shows, and
	 * setBoxButtonSelected keeps exactly one of them selected.
	 */
	private View mLayoutBoxButtonBusiness;
	private View mLayoutBoxButtonPlace;
	private View mLayoutBoxButtonDirectories;
	private View mLayoutBoxButtonRoutes;
	private View mLayoutBoxButtonBusRoutes;
	private View mLayoutBoxButtonNoAddress;
	private View mLayoutTutorial;
	
	/**
	 * The "box_grey" child of each box, selected as a group through setGraySelected.
	 */
	private View mLayoutBoxButtonBusinessGray;
	private View mLayoutBoxButtonPlaceGray;
	private View mLayoutBoxButtonDirectoriesGray;
	private View mLayoutBoxButtonRoutesGray;
	private View mLayoutBoxButtonBusRoutesGray;
	private View mLayoutBoxButtonNoAddressGray;

	private RecyclerView mRecyclerViewFavorite;
	private MapView mMapView;
	/**
	 * Box identifiers kept in buttonSelected. They are separate from the type codes passed to
	 * loadFavoriteList: FAVORITE_BUSINESS is 0 but loads type 2, and FAVORITE_PLACE is 1 but loads
	 * type 1.
	 */
	private static final int FAVORITE_BUSINESS = 0;
	private static final int FAVORITE_PLACE = 1;
	private static final int FAVORITE_TIPS = 2;
	private static final int FAVORITE_DIRECTORY = 3;
	private static final int FAVORITE_ROUTES = 4;
	private static final int FAVORITE_BUS_ROUTES = 5;
	private static final int FAVORITE_NO_ADDRESS = 6;
	/**
	 * The current box. performBoxButtonClick reads it to replay that box after the counts reload,
	 * and loadFavoriteList captures it to recognise results that arrive for a box that is no
	 * longer current.
	 */
	private int buttonSelected;
	/**
	 * Increased by every loadFavoriteList call. A finished load applies its rows only if no later
	 * load has started since.
	 */
	private int mLoadGeneration;
	private ProgressBar mProgressBar;


	/**
	 * Per-category totals from the last count query. A box whose total is zero hides the list and
	 * starts no load.
	 */
	private int totalFavoriteBusinesses;
	private int totalFavoritePlaces;
	private int totalFavoriteRoutes;
	private int totalFavoriteDirectories;
	private int totalFavoriteBusRoutes;
	private int totalFavoriteNoAddress;
	

	/**
	 * Arrow images in each box; hideShowArrow leaves only the current box's arrow visible.
	 */
	private ImageView mImageArrowBusiness;
	private ImageView mImageArrowPlaces;
	private ImageView mImageArrowRoutes;
	private ImageView mImageArrowDirectories;
	private ImageView mImageArrowBusRoutes;
	private ImageView mImageArrowNoAddress;

	private LinearLayout mLayoutFavoriteTab;
	private Button mButtonCountry;
	private ImageButton mMenuButton;
	private Button mButtonAll;
	private Button mButtonNearby;
	private Button mButtonMap;
	private SDMapSideMenuLayout mSideMenu;
	private FavoriteDB mFavoriteDB;
	/**
	 * favoriteData is the list handed to the adapter. Handlers clear and refill it, then call
	 * notifyDataSetChanged, instead of giving the adapter a new list.
	 */
	SdRecyclerViewAdapter favoriteListAdapter;
	private List<SdRecyclerViewItemInterface<?extends SdRecyclerViewAdapter.ViewHolder>> favoriteData = new ArrayList<>();
	/**
	 * Per-category caches of built cells. An empty cache is treated as not loaded, so a category
	 * whose query returned no rows is queried again on every click.
	 */
	private List<SdRecyclerViewItemInterface<?extends SdRecyclerViewAdapter.ViewHolder>> favoriteDataBusiness = new ArrayList<>();
	private List<SdRecyclerViewItemInterface<?extends SdRecyclerViewAdapter.ViewHolder>> favoriteDataPlace = new ArrayList<>();
	private List<SdRecyclerViewItemInterface<?extends SdRecyclerViewAdapter.ViewHolder>> favoriteDataRoute = new ArrayList<>();
	private List<SdRecyclerViewItemInterface<?extends SdRecyclerViewAdapter.ViewHolder>> favoriteDataDirectory = new ArrayList<>();
	private List<SdRecyclerViewItemInterface<?extends SdRecyclerViewAdapter.ViewHolder>> favoriteDataBusRoute = new ArrayList<>();
	private List<SdRecyclerViewItemInterface<?extends SdRecyclerViewAdapter.ViewHolder>> favoriteDataNoAddress = new ArrayList<>();

	
	/**
	 * Country whose favorites are shown. It starts from the "countryCode" intent extra and is
	 * changed by the country dialog.
	 */
	private String mCountryCode;
    /**
     * Row index in the country dialog. Row 0 is always the current country, and rows 1 to n are
     * its states.
     */
    private int mSelectedCountryStateIndex;
	/**
	 * States listed under the current country in the dialog.
	 */
	private ArrayList<StateListServiceOutput> mStates = new ArrayList<StateListServiceOutput>();
	private String mCountryName;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Applies the style before super.onCreate and setContentView, so the window and layout are
        // created with it. With force set to false, attributes the theme already defines are not
        // overwritten.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_offline);
        // initialize binds views, then data, then listeners; initData depends on views that
        // initLayout looks up.
        initialize();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the side menu. Returning false keeps the system from showing an
		// options menu.
		if (mSideMenu.getIsMenuOpen())
			mSideMenu.slideClose();
		else
			mSideMenu.slideOpen();
		return false;
	}
	
	private void initialize(){
		initLayout();
		initData();
		initEvent();
	}

	private void initLayout(){
		// Each box is an instance of the same inner layout, so its children are looked up by
		// shared ids inside that box's root view, not on the activity.
		mSideMenu = (SDMapSideMenuLayout) findViewById(R.id.side_menu);
		mMenuButton = (ImageButton)findViewById(R.id.MenuButton);
		mButtonCountry = (Button) findViewById(R.id.button_country);

		mLayoutTutorial = findViewById(R.id.layout_tutorial_favorites);

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_favorites);

		mLayoutBoxButtonBusiness = findViewById(R.id.layout_box_button_business);
		mLayoutBoxButtonBusinessGray = mLayoutBoxButtonBusiness.findViewById(R.id.box_grey);
		TextView textViewBusiness = (TextView) mLayoutBoxButtonBusiness.findViewById(R.id.textViewCategory);
		mTextViewTotalBusinesses = (TextView) mLayoutBoxButtonBusiness.findViewById(R.id.textViewCount);
		mImageArrowBusiness = (ImageView) mLayoutBoxButtonBusiness.findViewById(R.id.imageViewArrow);

		mLayoutBoxButtonPlace = findViewById(R.id.layout_box_button_place);
		mLayoutBoxButtonPlaceGray = mLayoutBoxButtonPlace.findViewById(R.id.box_grey);
		TextView textViewPlaces = (TextView) mLayoutBoxButtonPlace.findViewById(R.id.textViewCategory);
		mTextViewTotalPlaces = (TextView) mLayoutBoxButtonPlace.findViewById(R.id.textViewCount);
		mImageArrowPlaces = (ImageView) mLayoutBoxButtonPlace.findViewById(R.id.imageViewArrow);

		mLayoutBoxButtonDirectories = findViewById(R.id.layout_box_button_directory);
		mLayoutBoxButtonDirectoriesGray = mLayoutBoxButtonDirectories.findViewById(R.id.box_grey);
		TextView textViewDirectories= (TextView) mLayoutBoxButtonDirectories.findViewById(R.id.textViewCategory);
		mTextViewTotalDirectories = (TextView) mLayoutBoxButtonDirectories.findViewById(R.id.textViewCount);
		mImageArrowDirectories = (ImageView) mLayoutBoxButtonDirectories.findViewById(R.id.imageViewArrow);

		mLayoutBoxButtonRoutes = findViewById(R.id.layout_box_button_routes);
		mLayoutBoxButtonRoutesGray = mLayoutBoxButtonRoutes.findViewById(R.id.box_grey);
		TextView textViewRoutes= (TextView) mLayoutBoxButtonRoutes.findViewById(R.id.textViewCategory);
		mTextViewTotalRoutes = (TextView) mLayoutBoxButtonRoutes.findViewById(R.id.textViewCount);
		mImageArrowRoutes = (ImageView) mLayoutBoxButtonRoutes.findViewById(R.id.imageViewArrow);

		mLayoutBoxButtonBusRoutes = findViewById(R.id.layout_box_button_bus_routes);
		mLayoutBoxButtonBusRoutesGray = mLayoutBoxButtonBusRoutes.findViewById(R.id.box_grey);
		TextView textViewBusRoutes= (TextView) mLayoutBoxButtonBusRoutes.findViewById(R.id.textViewCategory);
		mTextViewTotalBusRoutes = (TextView) mLayoutBoxButtonBusRoutes.findViewById(R.id.textViewCount);
		mImageArrowBusRoutes = (ImageView) mLayoutBoxButtonBusRoutes.findViewById(R.id.imageViewArrow);

		mLayoutBoxButtonNoAddress = findViewById(R.id.layout_box_button_no_address);
		mLayoutBoxButtonNoAddressGray = mLayoutBoxButtonNoAddress.findViewById(R.id.box_grey);
		TextView textViewNoAddress = (TextView) mLayoutBoxButtonNoAddress.findViewById(R.id.textViewCategory);
		mTextViewTotalNoAddress = (TextView) mLayoutBoxButtonNoAddress.findViewById(R.id.textViewCount);
		mImageArrowNoAddress = (ImageView) mLayoutBoxButtonNoAddress.findViewById(R.id.imageViewArrow);

		mRecyclerViewFavorite = (RecyclerView) findViewById(R.id.recycler_view_favorite);
		mMapView = (MapView) findViewById(R.id.MapView);

		mLayoutFavoriteTab = (LinearLayout) findViewById(R.id.layout_favorite_tab);

		mButtonAll = (Button) findViewById(R.id.button_all);
		mButtonNearby = (Button) findViewById(R.id.button_nearby);
		mButtonMap = (Button) findViewById(R.id.button_map);

		// Starting state: the business box and the All tab are selected, and only the list is
		// visible. This matches buttonSelected, which initData sets to FAVORITE_BUSINESS.
		mLayoutBoxButtonBusiness.setSelected(true);
		mButtonAll.setSelected(true);

		mLayoutBoxButtonPlace.setClickable(true);
		mLayoutBoxButtonRoutes.setClickable(true);
		mLayoutBoxButtonBusiness.setClickable(true);
		mLayoutBoxButtonBusRoutes.setClickable(true);
		mLayoutBoxButtonNoAddress.setClickable(true);

		mProgressBar.setVisibility(View.GONE);
		mMapView.setVisibility(View.GONE);
		mLayoutTutorial.setVisibility(View.GONE);
		mRecyclerViewFavorite.setVisibility(View.VISIBLE);

		mSideMenu = (SDMapSideMenuLayout) findViewById(R.id.side_menu);

		// Every box uses the same inner layout, so each category's title is set here.
		textViewBusiness.setText(R.string.favorite_businesses);
		textViewPlaces.setText(R.string.favorite_places);
		textViewRoutes.setText(R.string.favorite_routes);
		textViewDirectories.setText(R.string.favorite_directories);
		textViewBusRoutes.setText(R.string.favorite_bus_routes);
		textViewNoAddress.setText(R.string.favorite_no_address);
	}
	
	private void initData(){
		// The name is found by matching the code against a copy of the side menu's country list.
		// If no entry matches, the button keeps its layout text.
		mCountryCode = getIntent().getStringExtra("countryCode");
		for(CountryListServiceOutput country : new ArrayList<CountryListServiceOutput>(mSideMenu.countries)){
			if(country.countryCode.equals(mCountryCode)){
				mButtonCountry.setText(country.countryName);
			}
		}

		// The database handle is kept in a field because the load and count tasks both use it.
		mFavoriteDB = FavoriteDB.getInstance(this);
		favoriteListAdapter = new SdRecyclerViewAdapter(favoriteData);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		mRecyclerViewFavorite.setLayoutManager(manager);
		mRecyclerViewFavorite.setAdapter(favoriteListAdapter);
		// Starts with the business box. When the count callback arrives, performBoxButtonClick
		// replays the business click.
		this.hideShowArrow(FAVORITE_BUSINESS);
		buttonSelected = FAVORITE_BUSINESS;
		setFavoriteCount();
	}

	private void initEvent() {
		// The country button opens the dialog that builds its rows from the side menu's countries.
		mButtonCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCountryStateDialog();
			}
		});

		// All tab: shows the list again and refills it from the business cache (type 2) or the
		// place cache (type 1), loading from the database when that cache is empty.
		mButtonAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonBottomSelected(mButtonAll);
				mLayoutTutorial.setVisibility(View.GONE);
				mMapView.setVisibility(View.GONE);
				mRecyclerViewFavorite.setVisibility(View.VISIBLE);
				favoriteData.clear();
				if (buttonSelected == FAVORITE_BUSINESS) {
					if (favoriteDataBusiness.isEmpty()) {
						loadFavoriteList(2);
					} else {
						favoriteData.addAll(favoriteDataBusiness);
					}
				} else if (buttonSelected == FAVORITE_PLACE) {

					if (favoriteDataPlace.isEmpty()) {
						loadFavoriteList(1);
					} else {
						favoriteData.addAll(favoriteDataPlace);
					}
				}
				favoriteListAdapter.notifyDataSetChanged();
			}
		});

		// Nearby only moves the tab highlight; it does not change the list.
		mButtonNearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonBottomSelected(mButtonNearby);
			}
		});

		// Place box: records the box, updates the arrow, grey and box highlights, resets the tab
		// to All and shows the tab bar. For example, with totalFavoritePlaces 3 and an empty
		// cache, loadFavoriteList(1) starts, and the notify below shows the cleared list until the
		// rows arrive.
		mLayoutBoxButtonPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected = FAVORITE_PLACE;
				hideShowArrow(FAVORITE_PLACE);
				setGraySelected(mLayoutBoxButtonPlaceGray);
				setBoxButtonSelected(mLayoutBoxButtonPlace);
				setButtonBottomSelected(mButtonAll);
				mLayoutFavoriteTab.setVisibility(View.VISIBLE);
				mRecyclerViewFavorite.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
				mLayoutTutorial.setVisibility(View.GONE);
				favoriteData.clear();
				if (totalFavoritePlaces > 0) {
					if (favoriteDataPlace.isEmpty()) {
						loadFavoriteList(1);
					} else {
						favoriteData.addAll(favoriteDataPlace);
					}
				} else {
					mRecyclerViewFavorite.setVisibility(View.GONE);
				}
				favoriteListAdapter.notifyDataSetChanged();
			}
		});

		// Business box: same flow as the place box, using totalFavoriteBusinesses and load type 2.
		mLayoutBoxButtonBusiness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected = FAVORITE_BUSINESS;
				hideShowArrow(FAVORITE_BUSINESS);
				setGraySelected(mLayoutBoxButtonBusinessGray);
				setBoxButtonSelected(mLayoutBoxButtonBusiness);
				setButtonBottomSelected(mButtonAll);
				mLayoutTutorial.setVisibility(View.GONE);
				mLayoutFavoriteTab.setVisibility(View.VISIBLE);
				mRecyclerViewFavorite.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
				favoriteData.clear();

				if (totalFavoriteBusinesses > 0) {
					mRecyclerViewFavorite.setVisibility(View.VISIBLE);
					if (favoriteDataBusiness.isEmpty()) {
						loadFavoriteList(2);
					} else {
						favoriteData.addAll(favoriteDataBusiness);
					}
				} else {
					mRecyclerViewFavorite.setVisibility(View.GONE);

				}
				favoriteListAdapter.notifyDataSetChanged();
			}
		});

		// Routes box: hides the tab bar and loads type 3. This is the only box that shows the
		// tutorial layout when its total is zero.
		mLayoutBoxButtonRoutes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected = FAVORITE_ROUTES;
				hideShowArrow(FAVORITE_ROUTES);
				setGraySelected(mLayoutBoxButtonRoutesGray);
				setBoxButtonSelected(mLayoutBoxButtonRoutes);
				mLayoutFavoriteTab.setVisibility(View.GONE);
				mMapView.setVisibility(View.GONE);
				mLayoutTutorial.setVisibility(View.GONE);
				mRecyclerViewFavorite.setVisibility(View.VISIBLE);
				favoriteData.clear();
				if (totalFavoriteRoutes > 0) {
					if (favoriteDataRoute.isEmpty()) {
						loadFavoriteList(3);
					} else {
						favoriteData.addAll(favoriteDataRoute);
					}
				} else {
					mLayoutTutorial.setVisibility(View.VISIBLE);
					mRecyclerViewFavorite.setVisibility(View.GONE);

				}
				favoriteListAdapter.notifyDataSetChanged();
			}
		});

		// Directories box: hides the tab bar and loads type 11 when its total is positive.
		mLayoutBoxButtonDirectories.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected = FAVORITE_DIRECTORY;
				hideShowArrow(FAVORITE_DIRECTORY);
				setGraySelected(mLayoutBoxButtonDirectoriesGray);
				setBoxButtonSelected(mLayoutBoxButtonDirectories);
				mLayoutFavoriteTab.setVisibility(View.GONE);
				mLayoutTutorial.setVisibility(View.GONE);
				mMapView.setVisibility(View.GONE);
				mRecyclerViewFavorite.setVisibility(View.VISIBLE);
				favoriteData.clear();
				if (totalFavoriteDirectories > 0) {
					if (favoriteDataDirectory.isEmpty()) {
						loadFavoriteList(11);
					} else {
						favoriteData.addAll(favoriteDataDirectory);
					}
				} else {
					mRecyclerViewFavorite.setVisibility(View.GONE);

				}
				favoriteListAdapter.notifyDataSetChanged();
			}
		});

		// Bus routes box: hides the tab bar and loads type 18 when its total is positive.
		mLayoutBoxButtonBusRoutes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected = FAVORITE_BUS_ROUTES;
				hideShowArrow(FAVORITE_BUS_ROUTES);
				setGraySelected(mLayoutBoxButtonBusRoutesGray);
				setBoxButtonSelected(mLayoutBoxButtonBusRoutes);
				mLayoutFavoriteTab.setVisibility(View.GONE);
				mMapView.setVisibility(View.GONE);
				mLayoutTutorial.setVisibility(View.GONE);
				mRecyclerViewFavorite.setVisibility(View.VISIBLE);
				favoriteData.clear();
				if (totalFavoriteBusRoutes > 0) {
					if (favoriteDataBusRoute.isEmpty()) {
						loadFavoriteList(18);
					} else {
						favoriteData.addAll(favoriteDataBusRoute);
					}
				} else {
					mRecyclerViewFavorite.setVisibility(View.GONE);

				}
				favoriteListAdapter.notifyDataSetChanged();
			}
		});

		// No-address box: hides the tab bar and loads its own type code when its total is
		// positive.
		mLayoutBoxButtonNoAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSelected = FAVORITE_NO_ADDRESS;
				hideShowArrow(FAVORITE_NO_ADDRESS);
				setGraySelected(mLayoutBoxButtonNoAddressGray);
				setBoxButtonSelected(mLayoutBoxButtonNoAddress);
				mLayoutFavoriteTab.setVisibility(View.GONE);
				mMapView.setVisibility(View.GONE);
				mLayoutTutorial.setVisibility(View.GONE);
				mRecyclerViewFavorite.setVisibility(View.VISIBLE);
				favoriteData.clear();
				if (totalFavoriteNoAddress > 0) {
					if (favoriteDataNoAddress.isEmpty()) {
						loadFavoriteList(20160824);
					} else {
						favoriteData.addAll(favoriteDataNoAddress);
					}
				} else {
					mRecyclerViewFavorite.setVisibility(View.GONE);

				}
				favoriteListAdapter.notifyDataSetChanged();
			}
		});

		mMenuButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the menu button are forwarded to the side menu. Returning false
				// leaves the event unconsumed, so the click listener below still runs.
				mSideMenu.touchExecutor(event);
				return false;
			}
		});

		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSideMenu.getIsMenuOpen()) {
					mSideMenu.slideClose();
				}else{
					mSideMenu.slideOpen();
				}
			}
		});
	}
	
	/**
	 * Deselects all six grey views and then selects the given one. setBoxButtonSelected and
	 * setButtonBottomSelected follow the same pattern for the boxes and the bottom tabs.
	 */
	private void setGraySelected(View want2bVisible) {
		mLayoutBoxButtonBusinessGray.setSelected(false);
		mLayoutBoxButtonRoutesGray.setSelected(false);
		mLayoutBoxButtonBusRoutesGray.setSelected(false);
		mLayoutBoxButtonPlaceGray.setSelected(false);
		mLayoutBoxButtonDirectoriesGray.setSelected(false);
		mLayoutBoxButtonNoAddressGray.setSelected(false);

		want2bVisible.setSelected(true);
	}

	private void setBoxButtonSelected(View want2bVisible) {

		mLayoutBoxButtonBusiness.setSelected(false);
		mLayoutBoxButtonPlace.setSelected(false);
		mLayoutBoxButtonRoutes.setSelected(false);
		mLayoutBoxButtonBusRoutes.setSelected(false);
		mLayoutBoxButtonDirectories.setSelected(false);
		mLayoutBoxButtonNoAddress.setSelected(false);

		want2bVisible.setSelected(true);
	}

	private void setButtonBottomSelected(View want2bVisible) {
		mButtonAll.setSelected(false);
		mButtonNearby.setSelected(false);
		mButtonMap.setSelected(false);

		want2bVisible.setSelected(true);
	}

	/**
	 * Shows only the arrow of the given box. An id that matches no branch leaves the arrows as
	 * they are.
	 */
	private void hideShowArrow(int id) {
		if (id == FAVORITE_PLACE) {
			mImageArrowBusiness.setVisibility(View.GONE);
			mImageArrowPlaces.setVisibility(View.VISIBLE);
			mImageArrowRoutes.setVisibility(View.GONE);
			mImageArrowDirectories.setVisibility(View.GONE);
			mImageArrowBusRoutes.setVisibility(View.GONE);
			mImageArrowNoAddress.setVisibility(View.GONE);
		} else if (id == FAVORITE_TIPS) {
			mImageArrowBusiness.setVisibility(View.GONE);
			mImageArrowPlaces.setVisibility(View.GONE);
			mImageArrowRoutes.setVisibility(View.GONE);
			mImageArrowDirectories.setVisibility(View.VISIBLE);
			mImageArrowBusRoutes.setVisibility(View.GONE);
		} else if (id == FAVORITE_BUSINESS) {
			mImageArrowBusiness.setVisibility(View.VISIBLE);
			mImageArrowPlaces.setVisibility(View.GONE);
			mImageArrowRoutes.setVisibility(View.GONE);
			mImageArrowDirectories.setVisibility(View.GONE);
			mImageArrowBusRoutes.setVisibility(View.GONE);
			mImageArrowNoAddress.setVisibility(View.GONE);
		} else if (id == FAVORITE_ROUTES) {
			mImageArrowBusiness.setVisibility(View.GONE);
			mImageArrowPlaces.setVisibility(View.GONE);
			mImageArrowRoutes.setVisibility(View.VISIBLE);
			mImageArrowDirectories.setVisibility(View.GONE);
			mImageArrowBusRoutes.setVisibility(View.GONE);
			mImageArrowNoAddress.setVisibility(View.GONE);
		} else if (id == FAVORITE_DIRECTORY) {
			mImageArrowBusiness.setVisibility(View.GONE);
			mImageArrowPlaces.setVisibility(View.GONE);
			mImageArrowRoutes.setVisibility(View.GONE);
			mImageArrowBusRoutes.setVisibility(View.GONE);
			mImageArrowNoAddress.setVisibility(View.GONE);
			mImageArrowDirectories.setVisibility(View.VISIBLE);
		} else if (id == FAVORITE_BUS_ROUTES) {
			mImageArrowBusiness.setVisibility(View.GONE);
			mImageArrowPlaces.setVisibility(View.GONE);
			mImageArrowRoutes.setVisibility(View.GONE);
			mImageArrowBusRoutes.setVisibility(View.VISIBLE);
			mImageArrowDirectories.setVisibility(View.GONE);
			mImageArrowNoAddress.setVisibility(View.GONE);
		}else if(id == FAVORITE_NO_ADDRESS){
			mImageArrowBusiness.setVisibility(View.GONE);
			mImageArrowPlaces.setVisibility(View.GONE);
			mImageArrowRoutes.setVisibility(View.GONE);
			mImageArrowBusRoutes.setVisibility(View.GONE);
			mImageArrowDirectories.setVisibility(View.GONE);
			mImageArrowNoAddress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * type is the database category code, not a FAVORITE_ constant. The generation, selected box
	 * and country are captured before the task starts so onPostExecute can tell whether its rows
	 * still apply.
	 */
	private void loadFavoriteList(final int type) {
		mProgressBar.setVisibility(View.VISIBLE);
		final int generation = ++mLoadGeneration;
		final int selected = buttonSelected;
		final String countryCode = mCountryCode;
		final SDAsyncTask<Void, Void, List<FavoriteListServiceOutput>> task = new SDAsyncTask<Void, Void, List<FavoriteListServiceOutput>>(){
			@Override
			protected List<FavoriteListServiceOutput> doInBackground(Void... params) {
				// The query runs in doInBackground and returns the rows for this category.
				return mFavoriteDB.getFavorites(mCountryCode, type, 0, 200);
			}

			@Override
			protected void onPostExecute(List<FavoriteListServiceOutput> result) {
				// A newer load supersedes this one, and a changed box or country makes it stale.
				if (generation != mLoadGeneration) return;
				// A superseded result returns without hiding the progress bar, because the newer
				// load hides it when it finishes. For example, tapping Places (generation 1) and
				// then Business (generation 2) drops the Places result while the bar stays
				// visible.
				if (selected != buttonSelected || !TextUtils.equals(countryCode, mCountryCode)) {
					mProgressBar.setVisibility(View.GONE);
					return;
				}
				// A null or empty result leaves the caches and favoriteData unchanged, so the list
				// stays as the click handler cleared it.
				if(result!=null && result.size()>0){
					FavoriteCellOffline favoriteCellOffline;
					// Each known type code rebuilds its own cache from the rows and then appends
					// it to the shown list. A code not listed here adds nothing.
					if (type == 1) {
						favoriteDataPlace.clear();
						for (FavoriteListServiceOutput favoriteListServiceOutput : result) {
							favoriteCellOffline = new FavoriteCellOffline(favoriteListServiceOutput, FavoriteOfflineActivity.this);
							favoriteDataPlace.add(favoriteCellOffline);
						}
						favoriteData.addAll(favoriteDataPlace);
					}
					if (type == 2) {
						favoriteDataBusiness.clear();
						for (FavoriteListServiceOutput favoriteListServiceOutput : result) {
							favoriteCellOffline = new FavoriteCellOffline(favoriteListServiceOutput, FavoriteOfflineActivity.this);
							favoriteDataBusiness.add(favoriteCellOffline);
						}
						favoriteData.addAll(favoriteDataBusiness);
					}
					if (type == 3) {
						favoriteDataRoute.clear();
						for (FavoriteListServiceOutput favoriteListServiceOutput : result) {
							favoriteCellOffline = new FavoriteCellOffline(favoriteListServiceOutput, FavoriteOfflineActivity.this);
							favoriteDataRoute.add(favoriteCellOffline);
						}
						favoriteData.addAll(favoriteDataRoute);
					}
					if (type == 11) {
						favoriteDataDirectory.clear();
						for (FavoriteListServiceOutput favoriteListServiceOutput : result) {
							favoriteCellOffline = new FavoriteCellOffline(favoriteListServiceOutput, FavoriteOfflineActivity.this);
							favoriteDataDirectory.add(favoriteCellOffline);
						}
						favoriteData.addAll(favoriteDataDirectory);
					}
					if (type == 18) {
						favoriteDataBusRoute.clear();
						for (FavoriteListServiceOutput favoriteListServiceOutput : result) {
							favoriteCellOffline = new FavoriteCellOffline(favoriteListServiceOutput, FavoriteOfflineActivity.this);
							favoriteDataBusRoute.add(favoriteCellOffline);
						}
						favoriteData.addAll(favoriteDataBusRoute);
					}
					if (type == 20160824) {
						favoriteDataNoAddress.clear();
						for (FavoriteListServiceOutput favoriteListServiceOutput : result) {
							favoriteCellOffline = new FavoriteCellOffline(favoriteListServiceOutput, FavoriteOfflineActivity.this);
							favoriteDataNoAddress.add(favoriteCellOffline);
						}
						favoriteData.addAll(favoriteDataNoAddress);
					}
				}
				// The adapter is notified and the progress bar hidden in both the filled and the
				// empty case.
				favoriteListAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.GONE);
			}
		};
		task.executeTask();
	}

	/**
	 * Builds two parallel lists, items and itemNames, so a chosen row index maps to its object.
	 * The current country comes first, followed by its states prefixed with " - ", and then the
	 * other countries in side menu order. For example, countries A, B, C with current B and states
	 * s1, s2 give rows B, - s1, - s2, A, C.
	 */
	private void showCountryStateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Country");
		// Starts on row 0, the current country. If the button text equals a state's name, the
		// index moves to that state's row at i+1.
		mSelectedCountryStateIndex = 0;
		ArrayList<Object> items = new ArrayList<Object>();
		ArrayList<String> itemNames = new ArrayList<String>();
		ArrayList<CountryListServiceOutput> countryClones = new ArrayList<CountryListServiceOutput>(mSideMenu.countries);
		ArrayList<String> itemStateNames = new ArrayList<String>();
		ArrayList<StateListServiceOutput> stateClones = new ArrayList<StateListServiceOutput>(mStates);

		String mCountryStateName = mButtonCountry.getText().toString();

		int stateCount = stateClones.size();
		for(CountryListServiceOutput country : countryClones){
			// the current country goes to the top, followed by its states
			if(country.countryCode.equals(mCountryCode)){
				for(int i = 0 ; i < stateCount; i++){
					StateListServiceOutput state = stateClones.get(i);
					itemStateNames.add(" - " + state.stateName);

					if(state.stateName.equals(mCountryStateName))
						mSelectedCountryStateIndex = i+1;
				}
				// States are inserted at the front first and the country is then placed before
				// them, so earlier countries are pushed behind this block.
				itemNames.addAll(0,itemStateNames);
				items.addAll(0,stateClones);

				itemNames.add(0,country.countryName);
				items.add(0,country);
			}else{
				itemNames.add(country.countryName);
				items.add(country);
			}
		}

		// The preselected row is kept so that pressing OK without choosing a different row does
		// nothing.
		final int lastSelectedIndex = mSelectedCountryStateIndex;
		builder.setSingleChoiceItems(itemNames.toArray(new String[0]),
				mSelectedCountryStateIndex, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int item) {
						// Tapping a row only records the index; nothing is applied until OK is
						// pressed.
						mSelectedCountryStateIndex = item;
					}
				});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				// Acts only when the row changed and the chosen row is a country; choosing a state
				// row does nothing further. A new country clears the adapter and runs the count
				// query again, which then reloads the current box for that country.
				if(mSelectedCountryStateIndex != lastSelectedIndex)
				{
					CountryListServiceOutput country;
					Object selection = items.get(mSelectedCountryStateIndex);
					if(selection instanceof CountryListServiceOutput){
						country = (CountryListServiceOutput)selection;
                        mCountryCode = country.countryCode;
						mCountryName = country.countryName;
						mButtonCountry.setText(mCountryName);
						favoriteListAdapter.clear();
						setFavoriteCount();
					}
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel restores the row that was preselected when the dialog opened.
				mSelectedCountryStateIndex = lastSelectedIndex;
			}
		});

		builder.show();
	}
	
	/**
	 * Empties the shown list and every cache, so the next box click loads its rows from the
	 * database again.
	 */
	private void clearData(){
		favoriteData.clear();
		favoriteDataBusiness.clear();
		favoriteDataPlace.clear();
		favoriteDataDirectory.clear();
		favoriteDataRoute.clear();
		favoriteDataBusRoute.clear();
		favoriteDataNoAddress.clear();
	}
	
	/**
	 * Replays the current box's click so its handler runs with the new totals. A value that
	 * matches no box clicks nothing.
	 */
	private void performBoxButtonClick(){
		if(buttonSelected == FAVORITE_BUSINESS)
			mLayoutBoxButtonBusiness.performClick();
		else if(buttonSelected == FAVORITE_PLACE)
			mLayoutBoxButtonPlace.performClick();
		else if(buttonSelected == FAVORITE_DIRECTORY)
			mLayoutBoxButtonDirectories.performClick();
		else if(buttonSelected == FAVORITE_ROUTES)
			mLayoutBoxButtonRoutes.performClick();
		else if(buttonSelected == FAVORITE_BUS_ROUTES)
			mLayoutBoxButtonBusRoutes.performClick();
		else if(buttonSelected == FAVORITE_NO_ADDRESS)
			mLayoutBoxButtonNoAddress.performClick();
	}

	private void setFavoriteCount(){
		final SDAsyncTask<Void, Void, List<Integer>> task = new SDAsyncTask<Void, Void, List<Integer>>() {
		@Override
		protected List<Integer> doInBackground(Void... params) {
			// The result list is read by position. Index 0 is businesses, 1 places, 2 routes, 3
			// directories, 4 bus routes and 5 no-address, which is a different order from the
			// FAVORITE_ constants, where directories is 3 and routes is 4.
			return mFavoriteDB.getCountAllTables(mCountryCode);
		}

		@Override
		protected void onPostExecute(List<Integer> result) {
			totalFavoriteBusinesses = result.get(0);
			totalFavoritePlaces = result.get(1);
			totalFavoriteRoutes = result.get(2);
			totalFavoriteDirectories = result.get(3);
			totalFavoriteBusRoutes = result.get(4);
			totalFavoriteNoAddress = result.get(5);

			mTextViewTotalBusinesses.setText(String.valueOf(totalFavoriteBusinesses));
			mTextViewTotalPlaces.setText(String.valueOf(totalFavoritePlaces));
			mTextViewTotalRoutes.setText(String.valueOf(totalFavoriteRoutes));
			mTextViewTotalDirectories.setText(String.valueOf(totalFavoriteDirectories));
			mTextViewTotalBusRoutes.setText(String.valueOf(totalFavoriteBusRoutes));
			mTextViewTotalNoAddress.setText(String.valueOf(totalFavoriteNoAddress));
			// Clearing before the replay makes the clicked box find an empty cache and load fresh
			// rows, so rows from the previous country are never shown again.
			clearData();
			performBoxButtonClick();
		}
	};
		task.executeTask();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
