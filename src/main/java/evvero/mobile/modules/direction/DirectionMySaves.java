/*
 * A fragment that lists the saved directions for one country and turns a tapped entry into a start
 * and end location for its host. Its hosting context must implement
 * OnDirectionMySavesInteractionListener: onAttach gets the callback from it, and onResume reports
 * layout completion once per attach. The host calls initData first, which builds the adapter and
 * the shared row listener. It then calls getAllFavorites, which syncs and reads favorites on an
 * AsyncTask and swaps the adapter's rows on the main thread. When the view or recycler view is
 * missing, these methods finish the given activity, or throw if no activity was given.
 */
package evvero.mobile.modules.direction;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.favorite.service.DirectionFavoriteListServiceOutput;
import evvero.mobile.modules.favorite.service.FavoriteListServiceOutput;
import evvero.mobile.modules.search.SearchResultItem;
import evvero.mobile.modules.search.SearchResultItemBottom;
import evvero.mobile.modules.search.SearchResultItemMid;
import evvero.mobile.modules.search.service.SearchServiceOutput;
import evvero.mobile.sd.SDBlackboard;

public class DirectionMySaves extends Fragment {
	/**
	 * Set in onAttach and cleared in onDetach; used as the layout manager's context in initData.
	 */
	private Context mContext;
	private OnDirectionMySavesInteractionListener mListener;
	/**
	 * Passed in by initData and getAllFavorites; only used to finish the screen when the view is
	 * unavailable.
	 */
	private Activity mActivity;
	/**
	 * Obtained from the host in onAttach and not cleared on detach; receives the layout-ready
	 * signal and the chosen route.
	 */
	private DirectionMySavesFragmentCallback mCallback;
	private RecyclerView mRecyclerView;
	private ProgressBar mIndicatorLoading;
	private SdRecyclerViewAdapter mRecyclerAdapter;
	/**
	 * Replaced by a list built on a worker thread in getAllFavorites, then handed to the adapter in
	 * onPostExecute.
	 */
	private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> tabMySavesDataSet = new ArrayList<>();
	/**
	 * Created in initEvent and shared by every row that getAllFavorites builds, so rows built
	 * before initData runs carry a null listener.
	 */
	private SearchResultItem.SearchResultItemListener recyclerItemListener;
	private String mCountryCode;
	/**
	 * Reset to false on each attach so that onResume sends onSetupLayoutComplete once per attach
	 * rather than on every resume.
	 */
	public boolean layoutReady = false;

	public DirectionMySaves() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.direction_my_saves_fragment, container, false);
		createViewExt(view);
		return view;
	}

	private void createViewExt(View view) {
		mRecyclerView = view.findViewById(R.id.MySaveDirectionView);
		mIndicatorLoading = view.findViewById(R.id.mysaves_indicator_loading);
	}

	/**
	 * Prepares the list for a country: re-reads the view references, aligns the country code,
	 * installs a fresh adapter and creates the row listener.
	 */
	public void initData(Activity activity, String countryCode) {
		mActivity = activity;
		mCountryCode = countryCode;

		// getView is null before onCreateView or after the view is destroyed, so nothing can be
		// bound.
		View view = getView();
		if (view == null) {
			if (mActivity == null) {
				throw new RuntimeException("Activity and view in Direction My Saves is NULL");
			} else {
				mActivity.finish();
				return;
			}
		}

		createViewExt(view);
		// A non-null code that differs from SDBlackboard.currentCountryCode is replaced, e.g.
		// passing "A" while the blackboard holds "B" leaves "B"; a null code stays null until
		// getAllFavorites fills it.
		if(mCountryCode != null && !mCountryCode.equals(SDBlackboard.currentCountryCode)){
			mCountryCode = SDBlackboard.currentCountryCode;
		}

		if (mRecyclerView != null) {
			// A new adapter starts empty, so earlier rows disappear until getAllFavorites delivers
			// new ones.
			mRecyclerAdapter = new SdRecyclerViewAdapter();
			mRecyclerView.setAdapter(mRecyclerAdapter);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		} else {
			if (mActivity == null) {
				throw new RuntimeException("Activity and view in Direction My Saves is NULL");
			} else {
				mActivity.finish();
			}
		}

		initEvent();
	}

	/**
	 * Builds the listener that turns a tapped saved-direction row into two
	 * LocationBusinessServiceOutput objects and hands them to the callback.
	 */
	private void initEvent() {
		recyclerItemListener = new SearchResultItem.SearchResultItemListener() {
			@Override
			public void onSearchResultSelected(SearchResultItem searchResultItem) {
				// type 3 marks a saved direction
				if (searchResultItem.searchServiceOutput.hashData.get("t").equals(String.valueOf(3))) {
					// The row's raw hashData is parsed again here to get the separate start and
					// end fields that the search item does not carry.
					DirectionFavoriteListServiceOutput directionFavoriteListServiceOutput = new DirectionFavoriteListServiceOutput(searchResultItem.searchServiceOutput.hashData);

					LocationBusinessServiceOutput startLocation = new LocationBusinessServiceOutput();
					LocationBusinessServiceOutput endLocation = new LocationBusinessServiceOutput();

					// Both ends take the favorite's single type value.
					startLocation.type = directionFavoriteListServiceOutput.type;
					startLocation.placeID = directionFavoriteListServiceOutput.startPlaceId;
					startLocation.addressID = directionFavoriteListServiceOutput.startAddressId;
					startLocation.venue = directionFavoriteListServiceOutput.startVenue;
					startLocation.address = directionFavoriteListServiceOutput.startAddress;
					startLocation.longitude = directionFavoriteListServiceOutput.startLongitude;
					startLocation.latitude = directionFavoriteListServiceOutput.startLatitude;
					// The raw map repeats each typed field under the short keys "pid", "aid", "v",
					// "a", "x" and "y", with longitude as "x" and latitude as "y".
					startLocation.hashData.put("pid", String.valueOf(directionFavoriteListServiceOutput.startPlaceId));
					startLocation.hashData.put("aid", String.valueOf(directionFavoriteListServiceOutput.startAddressId));
					startLocation.hashData.put("v", String.valueOf(directionFavoriteListServiceOutput.startVenue));
					startLocation.hashData.put("a", String.valueOf(directionFavoriteListServiceOutput.startAddress));
					startLocation.hashData.put("x", String.valueOf(directionFavoriteListServiceOutput.startLongitude));
					startLocation.hashData.put("y", String.valueOf(directionFavoriteListServiceOutput.startLatitude));

					endLocation.type = directionFavoriteListServiceOutput.type;
					endLocation.placeID = directionFavoriteListServiceOutput.endPlaceId;
					endLocation.addressID = directionFavoriteListServiceOutput.endAddressId;
					endLocation.venue = directionFavoriteListServiceOutput.endVenue;
					endLocation.address = directionFavoriteListServiceOutput.endAddress;
					endLocation.longitude = directionFavoriteListServiceOutput.endLongitude;
					endLocation.latitude = directionFavoriteListServiceOutput.endLatitude;
					endLocation.hashData.put("pid", String.valueOf(directionFavoriteListServiceOutput.endPlaceId));
					endLocation.hashData.put("aid", String.valueOf(directionFavoriteListServiceOutput.endAddressId));
					endLocation.hashData.put("v", String.valueOf(directionFavoriteListServiceOutput.endVenue));
					endLocation.hashData.put("a", String.valueOf(directionFavoriteListServiceOutput.endAddress));
					endLocation.hashData.put("x", String.valueOf(directionFavoriteListServiceOutput.endLongitude));
					endLocation.hashData.put("y", String.valueOf(directionFavoriteListServiceOutput.endLatitude));

					// Without a callback the tap is dropped.
					if (mCallback != null) {
						mCallback.onSetStartEndLocation(startLocation, endLocation);
					}
				}
			}
		};
	}

	/**
	 * Shows the loading indicator, then on a worker thread syncs and reads the favorites for
	 * mCountryCode and keeps only type 3 entries as rows; it needs initData to have run, because
	 * onPostExecute writes into mRecyclerAdapter.
	 */
	public void getAllFavorites(Activity activity) {
		mActivity = activity;
		View view = getView();

		if (view == null) {
			if (mActivity == null) {
				throw new RuntimeException("Activity and view in Direction My Saves is NULL");
			} else {
				mActivity.finish();
				return;
			}
		}

		createViewExt(view);
		if (mIndicatorLoading != null && mRecyclerView != null) {
			mIndicatorLoading.setVisibility(View.VISIBLE);

			// Only fills a missing code; a code already set by initData is kept.
			if (mCountryCode == null) {
				mCountryCode = SDBlackboard.currentCountryCode;
			}
			new AsyncTask<Void, Void, Void>() {
				// Each task owns its list, so two reloads never write into the same list.
				private final List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> newDataSet = new ArrayList<>();

				@Override
				protected Void doInBackground(Void... params) {
					// The sync runs before the read so that getFavorites returns the freshly
					// synced entries.
					FavoriteHelper.syncFavorites(getActivity(),
					                             mCountryCode);

					List<FavoriteHelper.FavoriteData> data = FavoriteHelper.getFavorites(mCountryCode);

					List<FavoriteListServiceOutput> favoriteData = new ArrayList<>();
					// A null or empty result leaves favoriteData empty, which yields an empty list
					// on screen.
					if (data != null && data.size() > 0) {
						for(FavoriteHelper.FavoriteData fav : data) {
							favoriteData.add(fav.data);
						}
					}

					// Cleared on every reload, so a deleted last route is not shown again.
					newDataSet.clear();
					if (favoriteData.size() > 0) {
						// numOfData is the last index over type 3 entries, and count advances
						// only for type 3 entries, so the last saved direction gets the bottom cell.
						int numOfData = -1;
						for (FavoriteListServiceOutput favData : favoriteData) {
							if (favData.hashData.get("t").equals(String.valueOf(3))) {
								numOfData++;
							}
						}
						// Example: favorites typed 1, 3, 3 give numOfData 1; the first type 3
						// entry gets count 0 and a Mid cell, the second gets count 1 and a Bottom
						// cell.
						int count = 0;
						for(FavoriteListServiceOutput favData : favoriteData) {
							if (favData.hashData.get("t").equals(String.valueOf(3))) {
								// populateData fills fields from the raw map, and the favorite's
								// typed fields then overwrite those values.
								SearchServiceOutput item = new SearchServiceOutput(favData.hashData);
								item.populateData();
								item.venue = favData.venue;
								item.saveName = favData.saveName;
								item.type = favData.type;
								item.typeID = favData.typeID;
								item.longitude = favData.longitude;
								item.latitude = favData.latitude;
								item.placeID = favData.placeID;
								item.companyID = favData.companyID;
								item.addressID = favData.addressID;
								item.address = favData.address;
								item.countryCode = favData.countryCode;

								if (count == numOfData) {
									newDataSet.add(new SearchResultItemBottom(item, recyclerItemListener, null, count, false, false));
								} else {
									newDataSet.add(new SearchResultItemMid(item, recyclerItemListener, null, count, false, false));
								}
								count++;
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					// Runs on the main thread, so the views and the adapter can be touched here.
					mIndicatorLoading.setVisibility(View.GONE);

					// Each reload builds its own list, so the adapter's list is only replaced here
					// on the main thread.
					tabMySavesDataSet = newDataSet;
					mRecyclerAdapter.dataset = tabMySavesDataSet;
					mRecyclerAdapter.notifyDataSetChanged();
				}
			}.execute();
		} else {
			// Reached when the layout lacks the indicator or the list view.
			if (mActivity == null) {
				throw new RuntimeException("Activity and view in Direction My Saves is NULL");
			} else {
				mActivity.finish();
				return;
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		mContext = context;
		layoutReady = false;
		// A host that does not implement the listener interface cannot supply the callback, so
		// attaching fails at once.
		if (context instanceof OnDirectionMySavesInteractionListener) {
			mListener = (OnDirectionMySavesInteractionListener) context;
			mCallback = mListener.onAttachDirectionMySavesFragment();
		} else {
			throw new RuntimeException(context.toString() + " must implement OnDirectionMySavesInteractionListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The callback is null only when the host's listener returned none.
		if (mCallback == null) {
			if (mActivity == null) {
				throw new RuntimeException("Activity and callback in Direction My Savess is NULL");
			} else {
				mActivity.finish();
				return;
			}
		}

		// The flag is set before the call, so a second resume within the same attach skips the
		// call.
		if (mCallback != null && !layoutReady) {
			layoutReady = true;
			mCallback.onSetupLayoutComplete();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mListener = null;
		mContext = null;
	}

	/**
	 * Implemented by the hosting context; it is asked for the callback once per attach.
	 */
	public interface OnDirectionMySavesInteractionListener {
		DirectionMySavesFragmentCallback onAttachDirectionMySavesFragment();
	}

	/**
	 * onSetupLayoutComplete comes from onResume, and onSetStartEndLocation comes from a tap on a
	 * saved-direction row.
	 */
	public interface DirectionMySavesFragmentCallback {
		void onSetupLayoutComplete();
		void onSetStartEndLocation(LocationBusinessServiceOutput startLoc, LocationBusinessServiceOutput endLoc);
	}
}
