/*
 * Builds a route-summary screen that shows start and end labels, a date and time, travel-mode
 * tiles (drive, the fare-check tile, taxi, bus and MRT), a list of saved routes and a banner ad.
 * The host context must implement OnDirectionRouteSummaryInteractionListener: onAttach takes its
 * callback, and the next onResume reports that the layout is ready. The public setup methods
 * (initData, initEvent, setLabelStartEnd, setLeftRightMargin) rebind the views from getView() and
 * finish the given activity when there is no view. Whenever both endpoints have a non-empty venue,
 * downloadJourneyOverView persists them, notifies the callback and fetches times and fares into
 * the tiles. The location picker, the reverse button, the date and time pickers and the
 * current-location lookup all feed into that call. A tile click opens DirectionListActivityV2 with
 * the matching method, and saved routes load on a background task into the RecyclerView.
 */
package evvero.mobile.modules.direction;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.Action;
import evvero.mobile.core.Compatibility;
import evvero.mobile.core.SDStory;
import evvero.mobile.core.permission.PermissionManager;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.gis.GeoPoint;
import evvero.mobile.gis.GeoSense;
import evvero.mobile.gis.gps.LocationService;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.service.DirectionOverviewService;
import evvero.mobile.modules.direction.service.DirectionOverviewServiceInput;
import evvero.mobile.modules.direction.service.DirectionOverviewServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.favorite.service.DirectionFavoriteListServiceOutput;
import evvero.mobile.modules.favorite.service.FavoriteListServiceOutput;
import evvero.mobile.modules.location.service.CurrentLocationService;
import evvero.mobile.modules.location.service.CurrentLocationServiceInput;
import evvero.mobile.modules.location.service.CurrentLocationServiceOutput;
import evvero.mobile.modules.map.WebViewActivityGrab;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.modules.search.SearchResultItem;
import evvero.mobile.modules.search.SearchResultItemBottom;
import evvero.mobile.modules.search.SearchResultItemMid;
import evvero.mobile.modules.search.service.SearchServiceOutput;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;

public class DirectionRouteSummary extends Fragment {

	/**
	 * The host context must implement this; onAttach calls its method once to get the callback and
	 * throws if the context does not implement it.
	 */
	public interface OnDirectionRouteSummaryInteractionListener {
		DirectionRouteSummaryFragmentCallback onAttachDirectionRouteSummaryFragment();
	}

	/**
	 * Events sent back to the host: layout-ready from the first onResume after attach, endpoint
	 * changes (true when a saved-route row is picked, false before each overview fetch), save and
	 * unsave requests from the save button and the row delete buttons.
	 */
	public interface DirectionRouteSummaryFragmentCallback {
		void onSetupLayoutComplete();
		void onSetStartEndLocation(LocationBusinessServiceOutput start,LocationBusinessServiceOutput end,boolean isFromFavorite);
		void onSaveDirection();
		void onUnsaveDirection(long favID);
		public void onForceClose();
	}


	/**
	 * These hold the same values as the literal request codes 0 and 1 that the start and end
	 * layouts pass to startActivityForResult and that onActivityResult checks.
	 */
	public static final int START = 0;
	public static final int END = 1;

	private OnDirectionRouteSummaryInteractionListener mListener;
	private DirectionRouteSummaryFragmentCallback mCallback;

	private RelativeLayout mADXView,mSdMobView, mDriveLayout, mGrabLayout, mTaxiLayout, mBusLayout,
			mMrtLayout;
	private ProgressBar mIndicatorLoading;
	private LinearLayout mLayoutTextStart, mLayoutTextEnd, LinearLayoutRouteOptions;
	private TextView mLabelStart, mLabelTapToChangeStart, mLabelEnd, mLabelTapToChangeEnd,
			mLabelDate, mLabelTime;
	private Button mSaveButton, mReverseButton;
	/**
	 * The current endpoints, replaced by initData, setLabelStartEnd, the reverse button,
	 * onActivityResult and the current-location lookup; the overview is fetched only while both
	 * are non-null with a non-empty venue.
	 */
	private LocationBusinessServiceOutput mStartLocation, mEndLocation;
	/**
	 * Hold the last extras read in onActivityResult: a single picked place, or a start/end pair.
	 */
	private LocationBusinessServiceOutput item, startItem, endItem;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Trip date and time: month is 0-based as from Calendar and hour is 0-23; seeded from the
	 * clock in initData, changed by the pickers and shown by setLatestDateTimeLabel.
	 */
	private int year, month, day, hour, minute;
	/**
	 * Set by initData, then overwritten in downloadJourneyOverView with the area id derived from
	 * the start coordinates, so later pickers and favourite loads use that value.
	 */
	private String mCountryCode;
	/**
	 * Holds the overview request in flight; a new fetch aborts the old one so a late reply cannot
	 * overwrite newer tiles.
	 */
	private DirectionOverviewService mDirectionOverviewService;
	private CurrentLocationService mCurrentLocationService;
	private CurrentLocationServiceOutput currentLocationItem = null;
	/**
	 * Starts with latitude and longitude 0; the tile click handlers forward coordinates only when
	 * both are non-zero, which happens after a position fix has been written here.
	 */
	private Location currentLocation = new Location("");
	private AdService adService;
	/**
	 * onAttach sets this to false and the next onResume sets it back to true while calling
	 * onSetupLayoutComplete, so that callback fires once per attach.
	 */
	public boolean layoutReady = true;  // set to true by default
	/**
	 * Registered in the static LocationService.listeners list, so it is removed in onDetach and
	 * before a replacement is registered.
	 */
	LocationService.PositionChangedListener locationServiceListener;
	private LocationService mLocationService;
	/**
	 * Mode hint from initData; after an overview loads, the first available tile it matches is
	 * clicked and the hint is cleared so later refreshes do not reopen a list.
	 */
	public String vehicle;
	private RecyclerView mRecyclerView;
	private SdRecyclerViewAdapter mRecyclerAdapter;
	/**
	 * Rows of the saved-route list; replaced or cleared in onPostExecute and handed to the
	 * adapter.
	 */
	private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> tabMySavesDataSet = new ArrayList<>();
	private SearchResultItem.SearchResultItemListener recyclerItemListener;
	/**
	 * Count of saved direction entries, reset and counted on the background thread and read in
	 * onPostExecute to size the list.
	 */
	private int totalFavorites = 0;
	private LinearLayout NoSaveRouteLayout;
	/**
	 * Set by setSaveIcon and passed to every saved-route row that getAllFavorites builds.
	 */
	public String saveName;

	public DirectionRouteSummary() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.direction_route_summary_fragment, container, false);

		// Fields must be bound before the tiles below are styled.
		createViewExt(view);

		Resources r = this.getResources();
		// Each tile gets its background selector and a holder filled with its icon and title, and
		// the holder is stored as the view tag.
		Compatibility.setBackgroundDrawable(mDriveLayout, r
				.getDrawable(R.drawable.selector_button_direction_top_left));
		DirectionOverviewViewHolder holder = createOverviewHolder(mDriveLayout);
		holder.icon.setImageDrawable(r
				.getDrawable(R.drawable.direction_icon_car));
		holder.titleLabel.setText(r
				.getString(R.string.direction_overview_title_drive));
		mDriveLayout.setTag(holder);

		Compatibility.setBackgroundDrawable(mGrabLayout, r
				.getDrawable(R.drawable.selector_button_direction_top_left));
		holder = createOverviewHolder(mGrabLayout);
		holder.icon.setImageDrawable(r
				.getDrawable(R.drawable.grablogo));
		holder.titleLabel.setText(r
				.getString(R.string.direction_overview_title_grab));
		// The fare-check tile keeps this fixed text; the overview reply only enables it and never
		// replaces the text.
		holder.detailLabel.setText("Fare Check");
		holder.subDetailLabel.setText("Tap Here");
		mGrabLayout.setTag(holder);

		Compatibility.setBackgroundDrawable(mTaxiLayout, r
				.getDrawable(R.drawable.selector_button_direction_top_right));
		holder = createOverviewHolder(mTaxiLayout);
		holder.icon.setImageDrawable(r
				.getDrawable(R.drawable.direction_icon_taxi));
		holder.titleLabel.setText(r
				.getString(R.string.direction_overview_title_taxi));
		// Placeholder amounts shown until an overview reply fills in the real values.
		holder.detailLabel.setText("$0.00");
		mTaxiLayout.setTag(holder);

		Compatibility.setBackgroundDrawable(mBusLayout, r
				.getDrawable(R.drawable.selector_button_direction_bottom_left));
		holder = createOverviewHolder(mBusLayout);
		holder.icon.setImageDrawable(r
				.getDrawable(R.drawable.direction_icon_bus));
		holder.titleLabel.setText(r
				.getString(R.string.direction_overview_title_bus));
		holder.subDetailLabel.setText("$0.00");
		mBusLayout.setTag(holder);

		Compatibility
				.setBackgroundDrawable(
						mMrtLayout,
						r
								.getDrawable(R.drawable.selector_button_direction_bottom_right));
		holder = createOverviewHolder(mMrtLayout);
		holder.icon.setImageDrawable(r
				.getDrawable(R.drawable.direction_icon_mrt));
		holder.titleLabel.setText(r
				.getString(R.string.direction_overview_title_mrt));
		holder.subDetailLabel.setText("$0.00");
		mMrtLayout.setTag(holder);

		// default disabled
		// will be enabled during API call
		mDriveLayout.setEnabled(false);
		mGrabLayout.setEnabled(false);
		mTaxiLayout.setEnabled(false);
		mBusLayout.setEnabled(false);
		mMrtLayout.setEnabled(false);

		return view;
	}

	/**
	 * Looks up every view field from the given root; called from onCreateView and again by each
	 * public setup method so the fields point at the current view.
	 */
	private void createViewExt(View view) {
		mReverseButton = (Button) view.findViewById(R.id.ReverseButton);
		mSaveButton = (Button) view.findViewById(R.id.SaveButton);
		mDriveLayout = (RelativeLayout) view.findViewById(R.id.DriveLayout);
		mGrabLayout = (RelativeLayout) view.findViewById(R.id.GrabLayout);
		// Hidden again each time views are rebound, so the fare-check tile stays hidden unless
		// other code shows it.
		mGrabLayout.setVisibility(View.GONE);
		mTaxiLayout = (RelativeLayout) view.findViewById(R.id.TaxiLayout);
		mBusLayout = (RelativeLayout) view.findViewById(R.id.BusLayout);
		mMrtLayout = (RelativeLayout) view.findViewById(R.id.MRTLayout);
		mIndicatorLoading = (ProgressBar) view
				.findViewById(R.id.indicator_loading);
		mLabelTapToChangeStart = (TextView) view
				.findViewById(R.id.TapToChangeStartLabel);
		mLabelTapToChangeEnd = (TextView) view
				.findViewById(R.id.TapToChangeEndLabel);
		mLayoutTextStart = (LinearLayout) view.findViewById(R.id.layout_start);
		mLayoutTextEnd = (LinearLayout) view.findViewById(R.id.layout_end);
		LinearLayoutRouteOptions = (LinearLayout) view
				.findViewById(R.id.LinearLayoutRouteOptions);
		mSdMobView = (RelativeLayout) view.findViewById(R.id.view_sdmob);
		mADXView = (RelativeLayout) view.findViewById(R.id.view_adx);
		mLabelDate = (TextView) view.findViewById(R.id.DateLabel);
		mLabelTime = (TextView) view.findViewById(R.id.TimeLabel);
		mLabelStart = (TextView) view.findViewById(R.id.StartLabel);
		mLabelEnd = (TextView) view.findViewById(R.id.EndLabel);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.MySaveDirectionViewAlt);
		NoSaveRouteLayout = (LinearLayout) view.findViewById(R.id.NoSaveRouteLayout);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for resources, dialogs and intents; onDetach clears it, after which the methods
		// that need it skip their work or finish the activity.
		mContext = context;
		if (context instanceof OnDirectionRouteSummaryInteractionListener) {
			mListener = (OnDirectionRouteSummaryInteractionListener) context;
			mCallback = mListener.onAttachDirectionRouteSummaryFragment();
			layoutReady = false;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnDirectionRouteSummaryInteractionListener");
		}
	}

	/**
	 * Pauses ads, unregisters the location listener from the static list and stops location
	 * updates; mCallback and mActivity are not cleared here.
	 */
	@Override
	public void onDetach() {
		if (adService != null) {
			adService.pause();
		}
		LocationService.listeners.remove(locationServiceListener);
		if (mLocationService != null) {
			mLocationService.disable();
		}
		mListener = null;
		mContext = null;
		super.onDetach();
	}

	/**
	 * A missing callback finishes the activity stored by a setup method; before any setup method
	 * has run, mActivity is null and this throws.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mCallback == null) {
			if (mActivity != null) {
				mActivity.finish();
			} else {
				throw new RuntimeException("Activity and callback in Direction Route Summary is NULL");
			}
		}
		if(mCallback != null && layoutReady == false) {
			layoutReady = true;
			mCallback.onSetupLayoutComplete();
		}
	}

	/**
	 * Stores both endpoints exactly as given, null included, but updates a label only for a side
	 * with a non-empty venue; it does not fetch the overview.
	 */
	public void setLabelStartEnd(Activity activity, LocationBusinessServiceOutput start, LocationBusinessServiceOutput end) {
		mActivity = activity;
		View view = getView();
		if (view != null) {
			createViewExt(view);
		} else {
			if (mActivity != null) {
				mActivity.finish();
				return;
			} else {
				throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
			}
		}

		mStartLocation = start;
		mEndLocation = end;
		// A non-null location is assumed to have a non-null venue, since length() is called on it
		// directly.
		if (mStartLocation != null && mStartLocation.venue.length() > 0) {

			try {
				if(mLabelStart != null) {
					mLabelStart.setText(mStartLocation.venue);
					// For this type value the label shows venue and address joined by a comma,
					// e.g. venue "A" and address "B" give "A, B".
					if (mStartLocation.type == 20160824) {
						mLabelStart.setText(mStartLocation.venue + ", " + mStartLocation.address);
					}

				}

				if (mLabelTapToChangeStart != null) {
					mLabelTapToChangeStart.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// A failure while setting the labels finishes the activity, or throws when there
				// is none.
				if (mActivity != null) {
					mActivity.finish();
				} else {
					throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
				}
			}
		}
		if (mEndLocation != null && mEndLocation.venue.length() > 0) {
			try {
				if(mLabelEnd != null) {
					mLabelEnd.setText(mEndLocation.venue);
					if (mEndLocation.type == 20160824) {
						mLabelEnd.setText(mEndLocation.venue + ", " + mEndLocation.address);
					}
				}
				if (mLabelTapToChangeEnd != null) {
					mLabelTapToChangeEnd.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				if (mActivity != null) {
					mActivity.finish();
				} else {
					throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
				}
			}
		}
	}

	/**
	 * Replaces the route-options layout params wholesale with MATCH_PARENT by WRAP_CONTENT and
	 * equal left and right margins in the given units, e.g. 16 gives 16 on both sides and 0 on top
	 * and bottom.
	 */
	public void setLeftRightMargin(Activity activity, int iLRM) {
		mActivity = activity;
		View view = getView();
		if (view != null) {
			createViewExt(view);
		} else {
			if (mActivity != null) {
				mActivity.finish();
				return;
			} else {
				throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
			}
		}

		if(LinearLayoutRouteOptions != null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(iLRM,0,iLRM,0);

			LinearLayoutRouteOptions.setLayoutParams(layoutParams);
		} else {
			if (mActivity != null) {
				mActivity.finish();
			} else {
				throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
			}
		}
	}

	/**
	 * Order matters: store the country, activity and mode, rebind views, apply start and then end,
	 * seed the clock, render the labels, fetch the overview, build the saved list, then load the
	 * banner.
	 */
	public void initData(Activity activity, String countryCode, LocationBusinessServiceOutput start, LocationBusinessServiceOutput end, String vehicle_mode) {
		mCountryCode = countryCode;
		mActivity = activity;
		// A null mode becomes "" so the equalsIgnoreCase and contains checks in the overview reply
		// cannot fail on null.
		vehicle = (vehicle_mode==null) ? "" : vehicle_mode;

		View view = getView();
		if (view != null) {
			createViewExt(view);
		} else {
			if (mActivity != null) {
				mActivity.finish();
				return;
			} else {
				throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
			}
		}

		if (start != null && start.venue.length() > 0) {
			try {
				mStartLocation = start;
				mLabelStart.setText(mStartLocation.venue);
				mLabelTapToChangeStart.setVisibility(View.VISIBLE);
				// Clears the end so a stale destination is dropped when only a start is given; the
				// end branch below sets it again.
				mEndLocation = null;
			} catch (Exception e) {
				if (mActivity != null) {
					mActivity.finish();
				} else {
					throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
				}
			}
		}
		if (end != null && end.venue.length() > 0) {

			// A missing start becomes a placeholder with an empty venue and an empty hashData, so
			// the fetch stays blocked until the current-location lookup supplies a real start.
			if (start == null || (start != null && start.venue != null && start.venue.length() < 1)) {
				if (start == null) {
					start = new LocationBusinessServiceOutput();
					start.venue = "";
					start.hashData = new HashMap<>();
				}
				try {
					mStartLocation = start;
					mLabelStart.setText("Current Location ...");
					mLabelTapToChangeStart.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					if (mActivity != null) {
						mActivity.finish();
					} else {
						throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
					}
				}
				// Starts the position lookup whose reply sets the start and triggers the overview
				// fetch.
				downloadCurrentLocation();
			}

			try {
				mEndLocation = end;
				mLabelEnd.setText(mEndLocation.venue);
				if (mEndLocation.type == 20160824) {
					mLabelEnd.setText(mEndLocation.venue + ", " + mEndLocation.address);
				}
				mLabelTapToChangeEnd.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				if (mActivity != null) {
					mActivity.finish();
				} else {
					throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
				}
			}
		}

		// The trip date and time default to the device clock at setup.
		Calendar instance = Calendar.getInstance();
		hour = instance.get(Calendar.HOUR_OF_DAY);
		minute = instance.get(Calendar.MINUTE);
		year = instance.get(Calendar.YEAR);
		month = instance.get(Calendar.MONTH);
		day = instance.get(Calendar.DATE);

		setLatestDateTimeLabel();
		// Runs at once when both endpoints have venues; with only an end it does nothing, and the
		// location reply repeats the call later.
		downloadJourneyOverView();

		// A fresh adapter is set on every initData call before favourites are loaded into it.
		if (mRecyclerView != null) {
			mRecyclerAdapter = new SdRecyclerViewAdapter();
			mRecyclerView.setAdapter(mRecyclerAdapter);
			RecyclerView.LayoutManager recyLayManager = new LinearLayoutManager(mContext);
			mRecyclerView.setLayoutManager(recyLayManager);

			getAllFavorites();
		}

		updateSmallBanner();
	}

	/**
	 * Creates the row listener once, then syncs and reads favourites for mCountryCode off the main
	 * thread, keeps entries whose "t" is "3" and builds rows, styling the last one as the bottom
	 * row.
	 */
	private void getAllFavorites() {
		if (recyclerItemListener == null) {
			recyclerItemListener = new SearchResultItem.SearchResultItemListener() {
				@Override
				public void onSearchResultSelected(SearchResultItem item) {
					// Rebuilds two endpoints from a flat saved route and hands them to the
					// callback; this fragment's own endpoints are not changed here.
					if (item.searchServiceOutput.hashData.get("t").equals(String.valueOf(3))) {  //SEARCH_TYPE_DIRECTION
						DirectionFavoriteListServiceOutput it = new DirectionFavoriteListServiceOutput(item.searchServiceOutput.hashData);
						LocationBusinessServiceOutput start = new LocationBusinessServiceOutput();
						LocationBusinessServiceOutput end = new LocationBusinessServiceOutput();

						start.type = it.type;
						start.placeID = it.startPlaceId;
						start.addressID = it.startAddressId;
						start.venue = it.startVenue;
						start.address = it.startAddress;
						start.longitude = it.startLongitude;
						start.latitude = it.startLatitude;

						// hashData mirrors the fields under the keys pid, aid, v, a, x (longitude)
						// and y (latitude), so saveQueryState serialises the same values;
						// String.valueOf turns a null venue into "null".
						start.hashData.put("pid", String.valueOf(it.startPlaceId));
						start.hashData.put("aid", String.valueOf(it.startAddressId));
						start.hashData.put("v", String.valueOf(it.startVenue));
						start.hashData.put("a", String.valueOf(it.startAddress));
						start.hashData.put("x", String.valueOf(it.startLongitude));
						start.hashData.put("y", String.valueOf(it.startLatitude));

						end.type = it.type;
						end.placeID = it.endPlaceId;
						end.addressID = it.endAddressId;
						end.venue = it.endVenue;
						end.address = it.endAddress;
						end.longitude = it.endLongitude;
						end.latitude = it.endLatitude;

						end.hashData.put("pid", String.valueOf(it.endPlaceId));
						end.hashData.put("aid", String.valueOf(it.endAddressId));
						end.hashData.put("v", String.valueOf(it.endVenue));
						end.hashData.put("a", String.valueOf(it.endAddress));
						end.hashData.put("x", String.valueOf(it.endLongitude));
						end.hashData.put("y", String.valueOf(it.endLatitude));

						if (mCallback != null) {
							mCallback.onSetStartEndLocation(start, end, true);
						}

					}
				}
			};
		}

		new AsyncTask<Void, Void, Void>() {
			private final List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> newDataSet = new ArrayList<>();

			@Override
			protected Void doInBackground(Void... params) {

				// Runs on the background thread before the local favourites are read, so the list
				// reflects the synced state.
				FavoriteHelper.syncFavorites(getActivity(), mCountryCode);

				List<FavoriteHelper.FavoriteData> temp = FavoriteHelper.getFavorites(mCountryCode);
				List<FavoriteListServiceOutput> tempData = new ArrayList<>();
				tempData.clear();
				// Reset here because the field is shared with onPostExecute, which reads it after
				// this method returns.
				totalFavorites = 0;
				if(temp != null && temp.size() > 0) {
					for (FavoriteHelper.FavoriteData item : temp) {
						tempData.add(item.data);
					}
				}


				// bikin data module
				if(tempData.size() > 0) {
					// Index of the last direction entry: with three matching entries lastPos ends
					// at 2, so the third row gets the bottom style; with none it stays -1 and no
					// row is built.
					int lastPos = -1;
					for (FavoriteListServiceOutput f : tempData) {
						if (f.hashData.get("t").equals(String.valueOf(3))) {
							lastPos++;
						}
					}
					int count = 0;
					newDataSet.clear();
					for (FavoriteListServiceOutput it : tempData) {
						if (it.hashData.get("t").equals(String.valueOf(3))) {
							SearchServiceOutput item = new SearchServiceOutput(it.hashData);
							item.populateData();
							item.venue = it.venue;
							item.saveName = it.saveName;
							item.type = it.type;
							item.typeID = it.typeID;
							item.longitude = it.longitude;
							item.latitude = it.latitude;
							item.placeID = it.placeID;
							item.companyID = it.companyID;
							item.addressID = it.addressID;
							item.address = it.address;
							item.countryCode = it.countryCode;

							if (count == lastPos) {
								newDataSet.add(new SearchResultItemBottom(item, recyclerItemListener, new SearchResultItem.SearchResultItemDeleteListener() {
									@Override
									public void onSearchResultDeleteClick(SearchResultItem item, Long favID) {
										// Deleting a row passes its favID to the host rather than
										// removing the row here; the list changes on the next
										// reload.
										mCallback.onUnsaveDirection(favID);
									}
								}, count, saveName, it.favID));
							} else {
								newDataSet.add(new SearchResultItemMid(item, recyclerItemListener, new SearchResultItem.SearchResultItemDeleteListener() {
									@Override
									public void onSearchResultDeleteClick(SearchResultItem item, Long favID) {
										mCallback.onUnsaveDirection(favID);
									}
								}, count, saveName, it.favID));
							}
							count++;
							totalFavorites++;
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// Runs on the main thread; list height is 50 units per row through
				// UIHelper.toPixel, e.g. 4 rows size the list to toPixel(200).
				if(totalFavorites > 0) {
					tabMySavesDataSet = newDataSet;
					int px = (int) UIHelper.toPixel(totalFavorites * 50);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, px);
					mRecyclerView.setLayoutParams(layoutParams);

					mRecyclerAdapter.dataset = tabMySavesDataSet;
					mRecyclerAdapter.notifyDataSetChanged();

					NoSaveRouteLayout.setVisibility(View.GONE);
					mRecyclerView.setVisibility(View.VISIBLE);
				} else {
					// With no saved routes the list is sized for one row, emptied and hidden, and
					// the empty-state layout is shown instead.
					int px = (int) UIHelper.toPixel(50);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, px);
					mRecyclerView.setLayoutParams(layoutParams);

					tabMySavesDataSet.clear();

					mRecyclerAdapter.dataset = tabMySavesDataSet;
					mRecyclerAdapter.notifyDataSetChanged();

					mRecyclerView.setVisibility(View.GONE);
					NoSaveRouteLayout.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	/**
	 * The first call builds the AdService and loads ads, and later calls resume that same
	 * instance; without a context or ad containers it finishes the activity, or throws when there
	 * is none.
	 */
	private void updateSmallBanner() {

		if (mContext != null && mSdMobView != null && mADXView != null) {
			if (adService != null){
				adService.resume();
			}else {
				adService = new AdService(mContext, true, "YOUR_AD_UNIT_ID", "adaptive", mSdMobView, SdMob.ad_bnr_direction.id, AdSize.BANNER, mSdMobView, SdMob.ad_manager_direction.id, AdSize.BANNER, mADXView, AdService.admob_order, AdService.adx_order, AdService.adaptive_order);
				adService.loadAds();
			}
		}else {
			if (mActivity != null) {
				mActivity.finish();
			} else {
				throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
			}
		}
	}

	/**
	 * Renders 12-hour time with a zero-padded hour and minute: 0:05 gives "12:05 AM", 12:30 gives
	 * "12:30 PM", 15:07 gives "03:07 PM".
	 */
	private void setLatestDateTimeLabel() {
		int hour = this.hour;
		String amPm = "";
		if (hour >= 12) {
			if (hour > 12) {
				hour -= 12;
			}
			amPm = "PM";
		} else {
			if (hour == 0) {
				hour = 12;
			}
			amPm = "AM";
		}
		mLabelTime.setText(new StringBuilder().append(pad(hour)).append(":")
				.append(pad(minute)).append(" ").append(amPm));
		// The date is day/month/year without padding, with the 0-based month shifted by one; this
		// text is what downloadJourneyOverView encodes and what the tile clicks forward, so a
		// format change affects both.
		mLabelDate.setText(new StringBuilder().append(day).append("/")
				.append((month + 1)).append("/").append(year));
	}

	/**
	 * Pads values below 10 with a leading zero, e.g. 7 gives "07" and 10 gives "10".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	// current location
	private void downloadCurrentLocation() {

		// Set up once per fragment instance while mLocationService is null, and only when
		// attached; the listener is registered before the service is initialised and enabled.
		if(mLocationService == null) {
			if(mContext != null) {
				mLocationService = LocationService.getInstance();
				LocationService.listeners.remove(locationServiceListener);
				locationServiceListener = new LocationService.PositionChangedListener() {
					public void onPositionChanged(final LocationService locationService, final GeoPoint position) {
						// On the first fix, updates are stopped, any earlier lookup is aborted and
						// the coordinates are kept for the tile click intents before the reverse
						// lookup starts.
						mLocationService.disable(); // Turn it off as soon as possible
						if (mCurrentLocationService != null) {
							mCurrentLocationService.abort();
							mCurrentLocationService = null;
						}

						CurrentLocationServiceInput input = new CurrentLocationServiceInput(position.longitude, position.latitude);
						currentLocation.setLatitude(position.latitude);
						currentLocation.setLongitude(position.longitude);

						mCurrentLocationService = new CurrentLocationService(input) {
							@Override
							public void onSuccess(SDHttpServiceOutput<CurrentLocationServiceOutput> output) {
								super.onSuccess(output);
								// Uses the first result and replaces the start only if it is still
								// missing or empty, so a start picked in the meantime is kept.
								if(output.childs.size() > 0) {
									currentLocationItem = output.childs.get(0);

									if(currentLocationItem.venue != null) {

										if (mStartLocation == null || (mStartLocation != null && mStartLocation.venue != null && mStartLocation.venue.length() < 1)) {
											mStartLocation = currentLocationItem;
											// The fetch reads the date and time labels, not the
											// start label, so setting the label afterwards does
											// not change the request.
											downloadJourneyOverView();
											mLabelStart.setText(currentLocationItem.venue);
											// Do 2 stuff
											//1. Change label Start
											//2. Call Journey Overview API.....
										}
									}
								}
							}

							@Override
							public void onFailed(Exception e) {
								// On failure nothing else changes; the start label keeps its
								// placeholder text and the fetch stays blocked.
								super.onFailed(e);
							}
						};
						mCurrentLocationService.executeAsync();
					}
				};
				LocationService.listeners.add(locationServiceListener);
				mLocationService.initialize(mContext);
				mLocationService.enable();
			}
		}
	}

	// API related direction overview
	public void downloadJourneyOverView() {
		// Does nothing unless both endpoints are non-null with a non-empty venue; otherwise
		// persists them, disables the tiles, cancels any older request and sends a new one.
		if(mStartLocation != null && mStartLocation.venue.length() > 0) {
			if(mEndLocation != null && mEndLocation.venue.length() > 0) {
				//set current preference
				saveQueryState();
				// Disabling the tiles while loading stops a click from opening a list with the
				// previous route's figures.
				setStateLoading();

				if(mDirectionOverviewService != null){
					mDirectionOverviewService.abort();
					mDirectionOverviewService = null;
				}

				// The request carries the label text exactly as displayed, URL-encoded.
				String encodedDate = URLFactory.encode(mLabelDate.getText().toString());
				String encodedTime =  URLFactory.encode(mLabelTime.getText().toString());
				// The area is derived from the start coordinates, passed longitude first, and also
				// replaces mCountryCode for later intents.
				mCountryCode = GeoSense.getArea(mStartLocation.longitude, mStartLocation.latitude).apiAreaId;
				DirectionOverviewServiceInput input = new DirectionOverviewServiceInput(
						mCountryCode, //it should be area / islands code
						mStartLocation.longitude, mStartLocation.latitude, mStartLocation.placeID, mStartLocation.addressID,
						mEndLocation.longitude, mEndLocation.latitude, mEndLocation.placeID, mEndLocation.addressID,
						encodedDate, encodedTime);

				mDirectionOverviewService = new DirectionOverviewService(input) {
					@Override
					public void onSuccess(SDHttpServiceOutput<DirectionOverviewServiceOutput> output) {
						super.onSuccess(output);
						// All tiles are enabled first and each section below disables its tile
						// when the mode is unavailable; an empty reply leaves every tile enabled
						// with its previous text.
						setStateActive();
						if (output.childs.size() > 0) {
							DirectionOverviewServiceOutput overview = output.childs.get(0);
							DirectionOverviewViewHolder holder;
							holder = createOverviewHolder(mDriveLayout);
							// A mode counts as available when its time text is non-null, at least
							// two characters long and does not start with '0': "25 min" passes, "0
							// min" and "5" do not.
							if (overview.drivingTime != null && overview.drivingTime.length() > 1 && !overview.drivingTime.substring(0,1).equals("0")) {
								holder.detailLabel.setText(overview.drivingTime);
								holder.subDetailLabel
										.setText(overview.drivingDistance);
								mDriveLayout.setEnabled(true);
								// Auto-click for the mode hint, e.g. "Car" lowercases to contain
								// "car"; clearing the hint means the later bus or MRT checks
								// cannot also fire.
								if (vehicle.equalsIgnoreCase("driving") || vehicle.toLowerCase().contains("car") ) {
                                    vehicle = "";
									mDriveLayout.performClick();
                                }
							} else {
								holder.detailLabel.setText("Sorry");
								holder.subDetailLabel.setText("Not Available");
								mDriveLayout.setEnabled(false);
							}
							mDriveLayout.setTag(holder);

							// The fare-check tile is enabled whatever the reply contains.
							mGrabLayout.setEnabled(true);

							holder = createOverviewHolder(mTaxiLayout);
							if (overview.taxiTime != null
									&& overview.taxiTime.length() > 1 && !overview.taxiTime.substring(0,1).equals("0")) {
								// The taxi tile shows the fare as its detail and the time as its
								// sub-detail, the reverse of the bus and MRT tiles.
								holder.detailLabel.setText("$" + overview.taxiFare);
								holder.subDetailLabel.setText(overview.taxiTime);
								mTaxiLayout.setEnabled(true);
								if (vehicle.equalsIgnoreCase("taxi") || vehicle.toLowerCase().contains("taxi")) {
                                    vehicle = "";
									mTaxiLayout.performClick();
                                }
							} else {
								holder.detailLabel.setText("Sorry");
								holder.subDetailLabel.setText("Not Available");
								mTaxiLayout.setEnabled(false);
							}
							mTaxiLayout.setTag(holder);

							holder = createOverviewHolder(mBusLayout);
							if (overview.busTime != null && overview.busTime.length() > 1 && !overview.busTime.substring(0,1).equals("0")) {
								holder.detailLabel.setText(overview.busTime);
								holder.subDetailLabel.setText("$" + overview.busFare);
								mBusLayout.setEnabled(true);
								if (vehicle.equalsIgnoreCase("bus") || vehicle.toLowerCase().contains("bus")) {
                                    vehicle = "";
                                    mBusLayout.performClick();
                                }
							} else {
								holder.detailLabel.setText("Sorry");
								holder.subDetailLabel.setText("Not Available");
								mBusLayout.setEnabled(false);
							}
							mBusLayout.setTag(holder);

							holder = createOverviewHolder(mMrtLayout);
							if (overview.busTrainTime != null
									&& overview.busTrainTime.length() > 1 && !overview.busTrainTime.substring(0,1).equals("0")) {
								holder.detailLabel.setText(overview.busTrainTime);
								holder.subDetailLabel.setText("$" + overview.busTrainFare);
								mMrtLayout.setEnabled(true);
								if (vehicle.equalsIgnoreCase("MRT")
										|| vehicle.toLowerCase().contains("mrt") ) {
                                    vehicle = "";
                                    mMrtLayout.performClick();
                                }
							} else {
								holder.detailLabel.setText("Sorry");
								holder.subDetailLabel.setText("Not Available");
								mMrtLayout.setEnabled(false);
							}
							mMrtLayout.setTag(holder);
						}
					}

					@Override
					public void onFailed(Exception e) {
						super.onFailed(e);
						// On failure only the spinner is hidden; the tiles stay disabled from
						// setStateLoading until a later fetch succeeds.
						mIndicatorLoading.setVisibility(View.GONE);
					}
				};
				mDirectionOverviewService.executeAsync();
			}
		}
	}


	/**
	 * Writes both endpoints' hashData as JSON plus the country code into the activity's private
	 * preferences, synchronously via commit, then reports the pair to the host; it needs mActivity
	 * to be set.
	 */
	private void saveQueryState() {
		if(mStartLocation != null && mEndLocation != null) {
			SharedPreferences sharedPref = mActivity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = sharedPref.edit();

			Gson gson = new Gson();
			String json = gson.toJson(mStartLocation.hashData);
			prefEditor.putString("start", json); // Storing string
			json = gson.toJson(mEndLocation.hashData);
			prefEditor.putString("end", json);
			prefEditor.putString("countryCode", mCountryCode);

			prefEditor.commit(); // commit changes

			if (mCallback != null) {
				mCallback.onSetStartEndLocation(mStartLocation, mEndLocation, false);
			}
		}
	}

	/**
	 * Shows the spinner and disables every tile while a request is pending.
	 */
	private void setStateLoading() {
		mIndicatorLoading.setVisibility(View.VISIBLE);
		mDriveLayout.setEnabled(false);
		mGrabLayout.setEnabled(false);
		mTaxiLayout.setEnabled(false);
		mBusLayout.setEnabled(false);
		mMrtLayout.setEnabled(false);
	}

	/**
	 * Hides the spinner and enables every tile; the overview reply then disables tiles one by one.
	 */
	private void setStateActive() {
		mIndicatorLoading.setVisibility(View.GONE);
		mDriveLayout.setEnabled(true);
		mGrabLayout.setEnabled(true);
		mTaxiLayout.setEnabled(true);
		mBusLayout.setEnabled(true);
		mMrtLayout.setEnabled(true);
	}

	/**
	 * Works only while attached: clears saveName, shows a red heart and stores the new name when
	 * true or an outline heart when false, then reloads the favourites so the rows receive the
	 * current saveName.
	 */
	public void setSaveIcon(boolean val, String new_name) {
		if (mContext != null) {
			saveName = null;
			if (val) {
				Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_heart_red_12dp);
				mSaveButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
				saveName = new_name;
			}else {
				Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_heart_outline_12dp);
				mSaveButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			}
			getAllFavorites();
		}
	}

	/**
	 * Picks the text sent to the fare check: "" for the listed category IDs, else a 6-digit
	 * numeric tail of the trimmed address, else the full address, else the venue, each step
	 * rejecting coordinate-style "Lat … Long …" text.
	 */
	private String checkPostalCode(LocationBusinessServiceOutput item) {
		String ret = "";
		if (item.categoryID == 1118 || item.categoryID == 93 || item.categoryID == 5003 || item.categoryID == 29 || item.categoryID == 28) {
			ret = "";
		} else {
			ret = "";
			if (item.address != null) {
				String temp = item.address.trim();
				// Coordinate-style text has no postal code, so the tail is not parsed.
				if (temp.contains("Long ") && temp.startsWith("Lat ")){
					ret = "";
					Log.d("GRAB", "No postal code. " + temp);
				} else {
					// postal code is expected as the last 6 characters of the address
					ret = temp.length() >= 6 ? temp.substring(temp.length() - 6, temp.length()) : "";
					try {
						// E.g. "1 Main Street 123456" yields "123456"; "1 Main Street" gives the
						// tail "Street", which fails to parse, and falls back to the full address;
						// a tail of "000000" parses to 0 and is rejected.
						int x = Integer.parseInt(ret);
						if (x < 1 || x > 999999) {
							ret = "";
						}
					} catch (Exception e) {
						ret = "";
						e.printStackTrace();
					}
				}
			}

			// The fallback uses the untrimmed address.
			if (ret.length() < 1 && item.address != null) {
				ret = item.address;
				if (ret.contains("Long ") && ret.startsWith("Lat ")) {
					ret = "";
				}
			}

			if (ret.length() < 1 && item.venue != null) {
				ret = item.venue;
				if (ret.contains("Long ") && ret.startsWith("Lat ")) {
					ret = "";
				}
			}
		}
		return ret;
	}

	/**
	 * Opens the fare-check web view with title, URL, start and end text, and "which" set to
	 * "direction"; it needs mContext, so only works while attached.
	 */
	private void openWebViewGrab(String title, String url, String start, String end) {
		Intent intent = new Intent(mContext, WebViewActivityGrab.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		intent.putExtra("which", "direction");

		mContext.startActivity(intent);
	}

	/**
	 * Rebinds views and wires every click handler; the handlers read the fields when clicked, so
	 * they act on whatever endpoints and labels are current at that moment.
	 */
	public void initEvent(Activity activity) {
		mActivity = activity;
		View view = getView();
		if (view != null) {
			createViewExt(view);
		} else {
			if (mActivity != null) {
				mActivity.finish();
				return;
			} else {
				throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
			}
		}

		try {
			mReverseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switch the start with the end !
					LocationBusinessServiceOutput previousStart = mStartLocation;
					// Swaps the references only; a side that becomes null keeps its old label text
					// because labels are updated only for non-null sides.
					mStartLocation = mEndLocation;
					mEndLocation = previousStart;

					if (mStartLocation != null) {
						mLabelStart.setText(mStartLocation.venue);
						if (mStartLocation.type == 20160824) {
							mLabelStart.setText(mStartLocation.venue + ", " + mStartLocation.address);
						}
						mLabelTapToChangeStart.setVisibility(View.VISIBLE);
					}
					if (mEndLocation != null) {
						mLabelEnd.setText(mEndLocation.venue);
						if (mEndLocation.type == 20160824) {
							mLabelEnd.setText(mEndLocation.venue + ", " + mEndLocation.address);
						}
						mLabelTapToChangeEnd.setVisibility(View.VISIBLE);
					}


					// downloadJourneyOverView still checks both venues, so a swap involving an
					// empty placeholder does not fetch.
					if (mStartLocation != null && mEndLocation != null) {
						downloadJourneyOverView();
					}
				}
			});

			mDriveLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logs the click, then opens the route list for driving with both endpoints,
					// area id, date and time label text, and the fix coordinates when one exists.
					SDStory.post(URLFactory.createGantDirectionsClickOnDrive(),
							SDStory.createDefaultParams());

					Intent intent = new Intent(mActivity,
							DirectionListActivityV2.class);

					intent.putExtra("startData", (Parcelable)mStartLocation);
					intent.putExtra("endData", (Parcelable)mEndLocation);
					intent.putExtra("method", DirectionListActivityV2.METHOD_DRIVING);
					// pass areaID to listing
					intent.putExtra("countryCode", mCountryCode);

					intent.putExtra("date", mLabelDate.getText().toString());
					intent.putExtra("time", mLabelTime.getText().toString());

					if (currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0) {
						intent.putExtra("latitude", currentLocation.getLatitude());
						intent.putExtra("longitude", currentLocation.getLongitude());
					}

					startActivity(intent);
				}
			});

			mGrabLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each endpoint that exists is reduced through checkPostalCode, and a missing
					// one is sent as "".
					if (mStartLocation != null) {
						if (mEndLocation != null) {
							String start = checkPostalCode(mStartLocation);
							String destination = checkPostalCode(mEndLocation);
							openWebViewGrab("Grab Fare Check", "https://www.grab.com/sg/fare-check/", start, destination);
						} else {

							String start = checkPostalCode(mStartLocation);
							openWebViewGrab("Grab Fare Check", "https://www.grab.com/sg/fare-check/", start, "");
						}
					} else {
						if (mEndLocation != null) {

							String destination = checkPostalCode(mEndLocation);
							openWebViewGrab("Grab Fare Check", "https://www.grab.com/sg/fare-check/", "",destination);
						} else {
							openWebViewGrab("Grab Fare Check", "https://www.grab.com/sg/fare-check/", "", "");
						}
					}
				}
			});

			mTaxiLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same steps as the drive tile, with the taxi method and its own logged event.
					SDStory.post(URLFactory.createGantDirectionsClickOnTaxi(),
							SDStory.createDefaultParams());

					Intent intent = new Intent(mActivity,
							DirectionListActivityV2.class);

					intent.putExtra("startData", (Parcelable)mStartLocation);
					intent.putExtra("endData", (Parcelable)mEndLocation);
					intent.putExtra("method", DirectionListActivityV2.METHOD_TAXI);
					// pass areaID to listing
					intent.putExtra("countryCode", mCountryCode);

					intent.putExtra("date", mLabelDate.getText().toString());
					intent.putExtra("time", mLabelTime.getText().toString());

					if (currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0) {
						intent.putExtra("latitude", currentLocation.getLatitude());
						intent.putExtra("longitude", currentLocation.getLongitude());
					}

					startActivity(intent);
				}
			});

			mBusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same steps as the drive tile, with the bus method and its own logged event.
					SDStory.post(URLFactory.createGantDirectionsClickOnBus(),
							SDStory.createDefaultParams());

					Intent intent = new Intent(mActivity,
							DirectionListActivityV2.class);

					intent.putExtra("startData", (Parcelable)mStartLocation);
					intent.putExtra("endData", (Parcelable)mEndLocation);
					intent.putExtra("method", DirectionListActivityV2.METHOD_BUS);
					// pass areaID to listing
					intent.putExtra("countryCode", mCountryCode);

					intent.putExtra("date", mLabelDate.getText().toString());
					intent.putExtra("time", mLabelTime.getText().toString());

					if (currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0) {
						intent.putExtra("latitude", currentLocation.getLatitude());
						intent.putExtra("longitude", currentLocation.getLongitude());
					}

					startActivity(intent);
				}
			});

			mMrtLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same steps as the drive tile; the MRT tile opens the list with the
					// bus-and-train method.
					SDStory.post(URLFactory.createGantDirectionsClickOnMrt(),
							SDStory.createDefaultParams());

					Intent intent = new Intent(mActivity,
							DirectionListActivityV2.class);

					intent.putExtra("startData", (Parcelable)mStartLocation);
					intent.putExtra("endData", (Parcelable)mEndLocation);
					intent.putExtra("method", DirectionListActivityV2.METHOD_BUS_TRAIN);
					// pass areaID to listing
					intent.putExtra("countryCode", mCountryCode);

					intent.putExtra("date", mLabelDate.getText().toString());
					intent.putExtra("time", mLabelTime.getText().toString());

					if (currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0) {
						intent.putExtra("latitude", currentLocation.getLatitude());
						intent.putExtra("longitude", currentLocation.getLongitude());
					}

					startActivity(intent);

				}
			});

			// Enter search handler
			mLayoutTextStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 0 marks a start pick and 1 marks an end pick, matching the
					// branches in onActivityResult.
					Intent intent = new Intent(mContext, DirectionFromToActivity.class);
					intent.putExtra("countryCode", mCountryCode);
					intent.putExtra("requestCode", 0);
					startActivityForResult(intent, 0);
				}
			});
			mLayoutTextEnd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, DirectionFromToActivity.class);
					intent.putExtra("countryCode", mCountryCode);
					intent.putExtra("requestCode", 1);
					startActivityForResult(intent, 1);
				}
			});

			mSaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving is delegated to the host; setSaveIcon is the entry point for showing
					// the result.
					mCallback.onSaveDirection();
				}
			});

			mLabelTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pickers need the context, so taps after detach are ignored.
					if (mContext != null) {
						showTimePicker();
					}
				}
			});

			mLabelDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mContext != null) {
						showDatePicker();
					}
				}
			});
		} catch (Exception e) {
			if (mActivity != null) {
				mActivity.finish();
			} else {
				throw new RuntimeException("Activity and view in Direction Route Summary is NULL");
			}
		}
	}

	/**
	 * On RESULT_OK a "selectedData" place replaces only the requested side; without it, a
	 * "startData" and "endData" pair replaces both sides. Labels show the venue alone, without the
	 * address suffix; other codes, cancels and a pair with one side missing change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				item = data.getParcelableExtra("selectedData");
				startItem = data.getParcelableExtra("startData");
				endItem = data.getParcelableExtra("endData");
				if(item != null){
					mStartLocation = item;
					mLabelStart.setText(mStartLocation.venue);
					mLabelTapToChangeStart.setVisibility(View.VISIBLE);
					downloadJourneyOverView();
				} else if(startItem != null && endItem != null){
					mStartLocation = startItem;
					mLabelStart.setText(mStartLocation.venue);
					mLabelTapToChangeStart.setVisibility(View.VISIBLE);
					mEndLocation = endItem;
					mLabelEnd.setText(mEndLocation.venue);
					mLabelTapToChangeEnd.setVisibility(View.VISIBLE);
					downloadJourneyOverView();
				}
			}
		} else if (requestCode == 1) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				item = data.getParcelableExtra("selectedData");
				startItem = data.getParcelableExtra("startData");
				endItem = data.getParcelableExtra("endData");
				if(item != null){
					mEndLocation = item;
					mLabelEnd.setText(mEndLocation.venue);
					mLabelTapToChangeEnd.setVisibility(View.VISIBLE);
					downloadJourneyOverView();
				} else if(startItem != null && endItem != null){
					mStartLocation = startItem;
					mLabelStart.setText(mStartLocation.venue);
					mLabelTapToChangeStart.setVisibility(View.VISIBLE);
					mEndLocation = endItem;
					mLabelEnd.setText(mEndLocation.venue);
					mLabelTapToChangeEnd.setVisibility(View.VISIBLE);
					downloadJourneyOverView();
				}
			}
		}
	}

	/**
	 * Opens a 12-hour dialog seeded with the current hour and minute; a chosen time updates the
	 * fields and the label, then refetches.
	 */
	private void showTimePicker() {
		TimePickerDialog time = new TimePickerDialog(mContext,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int localHour, int localMinute) {
						hour = localHour;
						minute = localMinute;
						setLatestDateTimeLabel();
						downloadJourneyOverView();
					}
				}, hour, minute, false);
		time.show();
	}

	/**
	 * Opens a dialog seeded with the current date; the month is 0-based on both sides, so no shift
	 * is needed before the label adds one.
	 */
	private void showDatePicker() {
		DatePickerDialog date = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int localYear, int localMonth, int localDay) {
						year = localYear;
						month = localMonth;
						day = localDay;
						setLatestDateTimeLabel();
						downloadJourneyOverView();
					}
				}, year, month, day);
		date.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// On grant, location updates are enabled; on denial, the start label shows a tap prompt
		// and updates stop. Both actions use mLocationService, which downloadCurrentLocation sets.
		PermissionManager.onRequestPermissionsResult(
				mActivity, requestCode, permissions, grantResults, false,
				new Action() {
					@Override
					public void execute() {
						mLocationService.enable();
					}
				},new Action() {
					@Override
					public void execute() {
						mLabelStart.setText(R.string.direction_click_here_label);
						mLocationService.disable();
					}
				});

	}

	/**
	 * Builds a new holder by looking up the tile's icon and three labels by id; the overview reply
	 * uses a fresh holder rather than the stored tag, then stores it as the tag again.
	 */
	private DirectionOverviewViewHolder createOverviewHolder(
			RelativeLayout layout) {
		DirectionOverviewViewHolder ret = new DirectionOverviewViewHolder();
		ret.icon = (ImageView) layout.findViewById(R.id.ImageIcon);
		ret.titleLabel = (TextView) layout.findViewById(R.id.TitleLabel);
		ret.detailLabel = (TextView) layout.findViewById(R.id.DetailLabel);
		ret.subDetailLabel = (TextView) layout.findViewById(R.id.SubDetailLabel);
		return ret;
	}

}
