/*
 * Shows a place detail page built on the base location detail screen. It adds a 4:3 image slider,
 * a medium-rectangle ad and a list of expandable cells chosen by country and category. Once the
 * menu bar has been laid out, its width sizes the slider and starts the location detail request.
 * The first result of that request feeds the image list request, and an empty image list falls
 * back to googleApiCall. initData picks one category branch, and every branch ends in
 * populateOtherExpandable, which adds prayer-time and HDB cells and then asks for the businesses
 * at the same place. Cells reach the shared expandable adapter through add calls, so their order
 * follows the order in which the asynchronous callbacks finish.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.SDStory;
import evvero.mobile.core.service.HttpServiceCompletion;
import evvero.mobile.core.service.HttpServiceListener;
import evvero.mobile.core.ui.SdRecyclerExpandableViewItemInterface;
import evvero.mobile.core.ui.SdRecyclerViewAdapterExpandable;
import evvero.mobile.modules.businessdetail.BusinessKlookList;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.imagepreview.ViewAllPhotoActivity;
import evvero.mobile.modules.locationdetail.LocationDetailActivity;
import evvero.mobile.modules.locationdetail.PlaceInfoFragment;
import evvero.mobile.modules.locationdetail.SGWallmapsDetailActivity;
import evvero.mobile.modules.locationdetail.bus.BusArrivalActivityV2;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInCategoryService;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInService;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.LocationImageSliderServiceInput;
import evvero.mobile.modules.locationdetail.service.LocationDetailService;
import evvero.mobile.modules.locationdetail.service.LocationDetailServiceInput;
import evvero.mobile.modules.locationdetail.service.LocationDetailServiceOutput;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.photopreview.service.ImageListService;
import evvero.mobile.modules.photopreview.service.ImageListServiceOutput;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;

public class BusinessInActivityV2 extends LocationDetailActivity {
	
	/**
	 * Detail record built from the first child of the location detail response. It stays null
	 * until that request succeeds; the bus timing click and the image fallback radius both read
	 * it.
	 */
	private LocationBusinessServiceOutput locationBusinessServiceOutput;

	// Image Slider
	private int imageSliderHeight;
	/**
	 * Width is the measured menu bar width and height is three quarters of it. Both are set only
	 * once the menu bar has been laid out and are 0 before that.
	 */
	private int imageSliderWidth;
	private RelativeLayout imageSliderContainer;
	private ViewPager2 viewPager2;
	private ImageSliderAdapter imageSliderAdapter;
	private TextView textSlideIndicator;
	private TextView viewAllPhoto;
	private ImageView imageSlideFwd;
	private ImageView imageSlideRev;
	/**
	 * Page index last targeted by slideImage.
	 */
	private int startPager2;
	private ImageButton BackButtonWhite;

	// Ads
	private AdService adService;
	private LinearLayout layout_banner_container_250;
	private RelativeLayout mSdMobView;
	private RelativeLayout mADXView;
	private TextView sg_wallmaps_ads;
	private ScrollView scroll_view;
	private View CellBusinessInDivider;
	private TextView CellBusinessInViewAll;

	/**
	 * Pending image list request. Success and failure set it to null, so the next
	 * downloadImageSlider aborts a request only while one is still running.
	 */
	private ImageListService<ImageListServiceOutput> mService;
	/**
	 * Set true before each business lookup and cleared by the first non-empty result. This lets
	 * that result build the business-in-building cell only once per lookup.
	 */
	private boolean notShowing;

	/**
	 * Backing list handed to the expandable adapter; cells are appended through the adapter's add
	 * method.
	 */
	private List<SdRecyclerExpandableViewItemInterface<?>> dataExpandable = new ArrayList<>();
	private PrayerTimeCellExpandable prayerTimeCellExpandable;
	private BusinessInCategoryService mBusinessInCategoryService;
	private SdRecyclerExpandableViewItemInterface<? extends SdRecyclerViewAdapterExpandable.ViewHolder> mCarParkRateCellExpandable;
	private SdRecyclerExpandableViewItemInterface<? extends SdRecyclerViewAdapterExpandable.ViewHolder> mBusinessInBuildingExpandable;
	private SdRecyclerExpandableViewItemInterface<? extends SdRecyclerViewAdapterExpandable.ViewHolder> mBusTimingExpandable;
	private SdRecyclerViewAdapterExpandable recyclerViewExpandableAdapter;
	private RecyclerView recyclerViewExpandable;
	private View recyclerViewExpandableTop, recyclerViewExpandableBelow;
	private String submitPhotoVenue;
	/**
	 * Reset to 0 by initData and set to 1 when the coordinate-or-address attempt starts;
	 * downloadImageSlider reads it to choose its fallback location.
	 */
	private int googleApiCallSteps = 0;
	
	/**
	 * Text handed to the car park not-available cell. It stays empty unless both venue and address
	 * are non-empty.
	 */
	private String feedbackFor;
	
	private MRTCellExpandable mrtCellExpandable;
	private TaxiStandExpandable taxiStandExpandable;
	private HDBPropertyCellExpandable hdbPropertyCellExpandable;

	private ImageButton mShareButtonInFragment;
	private ImageButton mSaveButtonInFragment;


	private SdRecyclerExpandableViewItemInterface<? extends SdRecyclerViewAdapterExpandable.ViewHolder> mBookTicketExpandable;

	@Override
	public PlaceInfoFragment.PlaceInfoFragmentCallback onAttachPlaceInfoFragment() {
		return new PlaceInfoFragment.PlaceInfoFragmentCallback() {
			@Override
			public void onButtonDirectionClicked() {
				SDActivityHelper.startActivityDirection(BusinessInActivityV2.this, null, mData, true);
			}
			@Override
			public void onButtonTipsClicked() {
				if (mData.phoneNumber != null)
				{
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mData.phoneNumber));
					startActivity(callIntent);
				}
			}
			@Override
			public void onButtonMapClicked() {
				SDActivityHelper.startActivityMapPreview(BusinessInActivityV2.this, mData);
			}
			@Override
			public void onButtonBusinessPhotoClicked() {

			}
		};
	}

	/**
	 * Gives the slider container full width and height h, aligned to the parent start and placed
	 * below the menu bar. It replaces any earlier layout params.
	 */
	private void setImageSliderContainer(int h) {
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		params.addRule(RelativeLayout.ALIGN_PARENT_START);
		params.addRule(RelativeLayout.BELOW, R.id.MenuBar);
		imageSliderContainer.setLayoutParams(params);
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		is_more_info_page = true;
		placeInfoFragment.removePhotoLayout();

		// Image Slider
		imageSliderContainer = findViewById(R.id.imageSliderContainer);
		BackButtonWhite = findViewById(R.id.BackButtonWhite);
		mShareButtonInFragment = findViewById(R.id.ShareButtoninFragment);
		mSaveButtonInFragment = findViewById(R.id.SaveButtonInFragment);
		mBackButton.setVisibility(View.GONE);
		BackButtonWhite.setVisibility(View.VISIBLE);
		mShareButtonInFragment.setVisibility(View.VISIBLE);
		mSaveButtonInFragment.setVisibility(View.VISIBLE);

		// Ads
		layout_banner_container_250 = findViewById(R.id.layout_banner_container_250);
		mSdMobView = findViewById( R.id.view_sdmob_250 );
		mADXView = findViewById( R.id.view_adx_250 );
		sg_wallmaps_ads = findViewById(R.id.sg_wallmaps_ads);
		CellBusinessInDivider = findViewById(R.id.CellBusinessInDivider);
		CellBusinessInViewAll = findViewById(R.id.CellBusinessInViewAll);
		scroll_view = findViewById(R.id.scroll_view);

		viewAllPhoto = findViewById(R.id.viewAllPhoto);

		// Deferred until the menu bar has been measured, because reading its width earlier gives
		// 0. Example: a 1080 px wide bar gives a 1080 by 810 slider, and only then does the detail
		// download start.
		MenuBar.post(new Runnable() {
			@Override
			public void run() {
				imageSliderWidth = MenuBar.getMeasuredWidth();
				imageSliderHeight = (int) (imageSliderWidth * 0.75f);
				setImageSliderContainer(imageSliderHeight);
				// The detail download needs mData, but the banner container is shown either way.
				if(mData != null) {
					downloadLocationDetail();
				}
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

		// One adapter owns the list for the activity's lifetime, and every cell added later goes
		// through it.
		recyclerViewExpandableAdapter = new SdRecyclerViewAdapterExpandable((List) dataExpandable);
		recyclerViewExpandable = findViewById(R.id.recyclerViewExpandable);
		recyclerViewExpandable.setVisibility(View.VISIBLE);
		recyclerViewExpandableTop = findViewById(R.id.recyclerViewExpandableTop);
		recyclerViewExpandableTop.setVisibility(View.VISIBLE);
		recyclerViewExpandableBelow = findViewById(R.id.recyclerViewExpandableBelow);
		recyclerViewExpandableBelow.setVisibility(View.VISIBLE);
		recyclerViewExpandable.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		recyclerViewExpandable.setLayoutManager(new LinearLayoutManager(this));
		recyclerViewExpandable.setAdapter(recyclerViewExpandableAdapter);
	}

	/**
	 * Only makes the 250 banner container visible; the ads themselves are loaded in onResume.
	 */
	private void loadMoreInfoPageBanner() {
			layout_banner_container_250.setVisibility( View.VISIBLE );
	}

	@Override
	public void onPause(){
		if( adService != null )
			adService.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if( adService != null ){
			adService.resume();
		} else {
			adService = new AdService( this,
					true,
					SdMob.ad_bnr_more_info_page.id, AdSize.MEDIUM_RECTANGLE, mSdMobView,
					null, AdSize.MEDIUM_RECTANGLE, mADXView,
					AdService.admob_order, AdService.adx_order, AdService.admob_order );
			adService.loadAds();
		}
	}

	@Override
	protected void initData() {
		super.initData();
		if (mData != null) {
			mData.countryCode = mData.countryCode == null ? "sg" : mData.countryCode;
			SDStory.post(URLFactory.createGantBuildingDirectoryMain(mData.venue), SDStory.createDefaultParams());

			googleApiCallSteps = 0;
			mTitleBar.setText("");
			mSaveButton.setVisibility(View.GONE);
			mShareButton.setVisibility(View.GONE);

			// Sets the in-fragment star from the favourite state before any download finishes.
			checkSaveIcon();

			// Prayer and HDB cells are only built here; populateOtherExpandable adds them to the
			// list later.
			if (isMosque()) {
				prayerTimeCellExpandable = new PrayerTimeCellExpandable(this, mData);
			}

			if (isHDBProperty()) {
				hdbPropertyCellExpandable = new HDBPropertyCellExpandable(this, mData);
			}

			if (isMRTStation() && ! isTaxiStand()) {
				mrtCellExpandable = new MRTCellExpandable(this, mData, new MRTCellExpandable.MRTCellCallback() {
					@Override
					public void onMRTCellClick(LocationBusinessServiceOutput data) {
						Intent intent = new Intent(BusinessInActivityV2.this, MapActivity.class);
						intent.putExtra("data", (Parcelable) data);
						intent.putExtra("pinLongitude", data.longitude);
						intent.putExtra("pinLatitude", data.latitude);
						intent.putExtra("pinTitle", data.venue);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});

				recyclerViewExpandableAdapter.add(mrtCellExpandable);
				populateOtherExpandable();
			} else if (isTaxiStand()) {
				taxiStandExpandable = new TaxiStandExpandable(this, mData);
				recyclerViewExpandableAdapter.add(taxiStandExpandable);
				recyclerViewExpandableAdapter.notifyDataSetChanged();
				populateOtherExpandable();
			} else if (isBusInterchange()) {
				showBusTimingExpandable();
				populateOtherExpandable();
			} else if (isOtherCategory()) {
				populateOtherExpandable();
			} else {
				loadCarParkRate();
			}
		}
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		BackButtonWhite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mShareButtonInFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShareButton.performClick();
			}
		});

		mSaveButtonInFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mData == null){
					return;
				}

				FavoriteHelper.toggleFavorite(BusinessInActivityV2.this, SDBlackboard.currentCountryCode, mData, new FavoriteHelper.FavoriteCallback() {
					@Override
					public void onFinished(LocationBusinessServiceOutput data, boolean isFavorite, Exception ex) {
						checkSaveIcon();
					}
				});
			}
		});

		sg_wallmaps_ads.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSGWallmapsDetailActivity();
			}
		});

		// The forward arrow passes false and the reverse arrow passes true.
		imageSlideFwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideImage(false);
			}
		});

		imageSlideRev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideImage(true);
			}
		});

		viewAllPhoto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(BusinessInActivityV2.this, ViewAllPhotoActivity.class);
				intent.putExtra("data", (Parcelable) mData);
				startActivity(intent);
			}
		});

	}

	/**
	 * Moves one page from the pager's current item, with animation. It does nothing before the
	 * adapter exists or when the current item is past the last index. Example: at index 2, reverse
	 * targets index 1 and forward targets index 3.
	 */
	private void slideImage(boolean backward) {
		if (viewPager2 != null && imageSliderAdapter != null) {
			startPager2 = viewPager2.getCurrentItem();
			if (startPager2 > imageSliderAdapter.getItemCount() - 1) {
				return;
			}
			if (backward) {
				startPager2 = startPager2 - 1;
			} else {
				startPager2 = startPager2 + 1;
			}
			viewPager2.setCurrentItem(startPager2, true);
		}
	}

	private void openSGWallmapsDetailActivity(){
		Intent intent = new Intent(this, SGWallmapsDetailActivity.class);
		startActivity(intent);
	}

	private LocationDetailService locationDetailService;

	/**
	 * Category 0 skips the detail request and goes straight to the coordinate-or-address fallback,
	 * which is sized from the slider. Otherwise any running detail request is aborted first, so
	 * only the latest one updates the page.
	 */
	private void downloadLocationDetail() {
		if (mData.categoryID == 0) {
			downloadImageSliderFromStreetView();
			return;
		}

		if( locationDetailService != null ){
			locationDetailService.abort();
			locationDetailService = null;
		}

		LocationDetailServiceInput locationDetailInput = new LocationDetailServiceInput(
				SDBlackboard.currentCountryCode,
				mData.placeID,
				mData.addressID);

		locationDetailService = new LocationDetailService(locationDetailInput) {
			@Override
			public void onSuccess(SDHttpServiceOutput<LocationDetailServiceOutput> data) {
				locationDetailService = null;
				// Only the first child is used. The title line needs both ZN and CN; the image
				// slider downloads either way.
				if (data.childs.size() > 0) {
					locationBusinessServiceOutput = new LocationBusinessServiceOutput(data.childs.get(0).hashData);

					if (locationBusinessServiceOutput.ZN != null && locationBusinessServiceOutput.CN != null) {
						// The line under the title joins the two fields with a comma: ZN "A" and
						// CN "B" give "A, B".
						placeInfoFragment.setTitleBelow(locationBusinessServiceOutput.ZN + ", " + locationBusinessServiceOutput.CN);
						String carpark = locationBusinessServiceOutput.CN;
						boolean isMRTStation = locationBusinessServiceOutput.CN.contains("Checkpoints");
						mTitleBar.setText("");
					}
					downloadImageSlider();
				}
			}
			@Override
			public void onFailed(Exception ex) {
				locationDetailService = null;
			}
		};
		locationDetailService.executeAsync();
	}

	/**
	 * Shows the yellow star when mData is a favourite for the current country and the plain star
	 * otherwise.
	 */
	private void checkSaveIcon() {
		if (FavoriteHelper.isFavorite(SDBlackboard.currentCountryCode, mData)) {
			mSaveButtonInFragment.setImageResource(R.drawable.ic_star_yellow);
		} else {
			mSaveButtonInFragment.setImageResource(R.drawable.ic_star);
		}
	}

	private boolean isUseStreetView() {
		return false;
	}

	/**
	 * The request size follows the slider but is capped at 640 by 480. A 1080 by 810 slider gives
	 * "640x480", and a 400 by 300 slider gives "400x300".
	 */
	private void downloadImageSliderFromStreetView() {
		int w = imageSliderWidth > 640? 640 : imageSliderWidth;
		int h = imageSliderHeight > 480? 480 : imageSliderHeight;
		String str = w + "x" + h;
		// Step 1 records that the coordinate or address attempt has started. Latitude and
		// longitude are used only when both are non-zero; otherwise the address is used. If both
		// are missing, no call is made.
		googleApiCallSteps = 1;
		if (mData.longitude != 0 && mData.latitude != 0) {
			googleApiCall(str, mData.latitude + "," + mData.longitude, "10");
		} else if (mData.address != null) {
			googleApiCall(str, mData.address, "10");
		}
	}

	/**
	 * Aborts any running image list request and then asks for the images of this place from offset
	 * 0. On success it either fills the slider or, when the list is empty, hands a location and a
	 * radius to googleApiCall.
	 */
	private void downloadImageSlider() {
		if(mService != null) {
			mService.abort();
			mService = null;
		}

		LocationImageSliderServiceInput in;
		in = new LocationImageSliderServiceInput(
				mData.countryCode,
				mData.placeID,
				mData.addressID,
				0);
		mService = new ImageListService<>(in, ImageListServiceOutput.class);
		mService.setListener(new HttpServiceListener<SDHttpServiceOutput<ImageListServiceOutput>>() {
			@Override
			public void onSuccess(SDHttpServiceOutput<ImageListServiceOutput> data) {
				mService = null;
				// Uses the same 640 by 480 cap as downloadImageSliderFromStreetView.
				int w = imageSliderWidth > 640? 640 : imageSliderWidth;
				int h = imageSliderHeight > 480? 480 : imageSliderHeight;
				String str = w + "x" + h;
				String location = "";
				// googleApiCallSteps chooses the fallback location. At 0 it uses coordinates, but
				// only when both are non-zero. After a failed attempt has raised it, it uses the
				// address. If neither applies, location stays empty.
				if (googleApiCallSteps < 1 && mData.longitude != 0 && mData.latitude != 0) {
					location = mData.latitude + "," + mData.longitude;
				} else if (googleApiCallSteps > 0 && mData.address != null) {
					location = mData.address;
				}
				// Radius is "10" unless the detail record's CN contains "Car Park", in which case
				// it is "50". Before the detail request succeeds, the radius is always "10".
				if (data.childs.size() < 1) {
					String radius = "10";
					if (locationBusinessServiceOutput != null && locationBusinessServiceOutput.CN != null) {
						if (locationBusinessServiceOutput.CN.contains("Car Park")) {
							radius = "50";
						}
					}
					googleApiCall(str, location, radius);
				} else {
					// Any exception while binding finishes the activity.
					try {
						if( imageSliderAdapter == null ) {
							imageSliderAdapter = new ImageSliderAdapter<>(BusinessInActivityV2.this);
						}
						// One adapter is reused across calls; setData replaces its contents with
						// the downloaded children and the venue.
						imageSliderAdapter.setData(data.childs, "", "", mData.venue, "");
						viewPager2.setAdapter(imageSliderAdapter);
						viewPager2.setCurrentItem(0);
						// Passing 0 hides the page indicator and the forward arrow, whatever the
						// image count.
						setViewPage2Listener(0);
						// Example: 3 images set the link text to "View All Photo (3)" and show it.
						// With a single image the link keeps its layout visibility.
						if (data.childs.size() > 1) {
							viewAllPhoto.setText("View All Photo (" + data.childs.size() + ")");
							viewAllPhoto.setVisibility(View.VISIBLE);
						}
					} catch ( Exception ignored ) {
						finish();
					}
				}
			}

			@Override
			public void onFailed(Exception ex) {
				SDLogger.printStackTrace( ex, "Download Image Slider Failed" );
				mService = null;
			}

			@Override
			public void onAborted(Exception ex) {
				SDLogger.info( "Download Image Slider Aborted" );
			}

			@Override
			public void onProgress(int percentage) {
			}

			@Override
			public void setCompletionListener(HttpServiceCompletion<SDHttpServiceOutput<ImageListServiceOutput>> completion) {

			}
		});
		mService.executeAsync();
	}

	/**
	 * totalData is one less than the page count shown in the indicator. 0 hides the indicator and
	 * the forward arrow. 1 shows " 1 of 2 " with the forward arrow hidden, and 2 or more shows the
	 * forward arrow as well. The registered callback redraws the indicator on every scroll.
	 */
	private void setViewPage2Listener(final int totalData) {
		if (totalData > 0) {
			textSlideIndicator.setText(" 1 of " + (totalData+1) + " ");
			textSlideIndicator.setVisibility(View.VISIBLE);
			if (totalData > 1) {
				imageSlideFwd.setVisibility(View.VISIBLE);
			} else {
				imageSlideFwd.setVisibility(View.GONE);
			}
		} else {
			imageSlideFwd.setVisibility(View.GONE);
			textSlideIndicator.setVisibility(View.GONE);
		}
		viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
				// Example with totalData 2: position 0 gives " 1 of 3 " with only the forward
				// arrow, and position 1 shows both arrows. Position 2 gives " 3 of 3 " with only
				// the reverse arrow, and any position past 2 hides all three.
				if (totalData > 0) {
					int s = position+1;
					if (s <= totalData+1) {
						textSlideIndicator.setText(" " + s + " of " + (totalData+1) + " ");
						textSlideIndicator.setVisibility(View.VISIBLE);
						imageSlideFwd.setVisibility(View.VISIBLE);
						imageSlideRev.setVisibility(View.VISIBLE);
						if (s == 1) {
							imageSlideRev.setVisibility(View.GONE);
						} else if (s == (totalData + 1) && totalData > 1) {
							imageSlideFwd.setVisibility(View.GONE);
						}
					} else {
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

	/**
	 * Arguments are the size string such as "640x480", a "lat,lng" pair or an address, and a
	 * search radius as text.
	 */
	private void googleApiCall(final String streetViewImageSize, final String streetViewLocation, final String streetViewRadius) {
		if (isUseStreetView()) {
			OkHttpClient client = new OkHttpClient();
			HttpUrl.Builder urlBuilderLocation = HttpUrl.parse("https://maps.googleapis.com/maps/api/streetview/metadata").newBuilder();

			urlBuilderLocation.addQueryParameter("fov", "120");
			urlBuilderLocation.addQueryParameter("size", streetViewImageSize);
			urlBuilderLocation.addQueryParameter("location", streetViewLocation);
			urlBuilderLocation.addQueryParameter("source", "outdoor");
			urlBuilderLocation.addQueryParameter("radius", streetViewRadius);
			urlBuilderLocation.addQueryParameter("key", "YOUR_GOOGLE_MAPS_API_KEY");

			String url = urlBuilderLocation.build().toString();
			Request request = new Request.Builder()
					.url(url)
					.build();
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (googleApiCallSteps < 1) {
								googleApiCallSteps += 1;
								downloadImageSlider();
							} else {
								try {
									if( imageSliderAdapter == null ) {
										imageSliderAdapter = new ImageSliderAdapter<>(BusinessInActivityV2.this);
									}
									if( submitPhotoVenue == null ) {
										submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
									}
									imageSliderAdapter.setData(null, "", "", "", submitPhotoVenue);
									viewPager2.setAdapter(imageSliderAdapter);
									setViewPage2Listener(0);
								} catch ( Exception ignored ) {
									finish();
								}
							}
						}
					});
				}
				@Override
				public void onResponse(Response response) throws IOException {
					if(response.isSuccessful()) {
						String jsonData = response.body().string();

						Map<String, Object> metaJsonData = new HashMap<>();
						metaJsonData = new Gson().fromJson(jsonData, metaJsonData.getClass());
						if (metaJsonData.get("status") != null) {
							String raw = (String) metaJsonData.get("status");
							if (raw.contains("OK")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											if( imageSliderAdapter == null ) {
												imageSliderAdapter = new ImageSliderAdapter<>(BusinessInActivityV2.this);
											}
											if( submitPhotoVenue == null ) {
												submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
											}
											imageSliderAdapter.setData(null, streetViewLocation, streetViewImageSize, "", submitPhotoVenue);
											viewPager2.setAdapter(imageSliderAdapter);
											viewPager2.setCurrentItem(startPager2);
											if (imageSliderAdapter.getItemCount() > 1) {
												imageSlideFwd.setVisibility(View.VISIBLE);
											}
											setViewPage2Listener(1);
										} catch ( Exception ignored ) {
											finish();
										}
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											if( imageSliderAdapter == null ) {
												imageSliderAdapter = new ImageSliderAdapter<>(BusinessInActivityV2.this);
											}
											if( submitPhotoVenue == null ) {
												submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
											}
											imageSliderAdapter.setData(null, "", "", "", submitPhotoVenue);
											viewPager2.setAdapter(imageSliderAdapter);
											setViewPage2Listener(0);
										} catch ( Exception ignored ) {
											finish();
										}
									}
								});
							}
						}
					} else {
						response.body().close();
					}
				}
			});
		} else {
			// Binds the slider with no image list, using the venue text from the place info
			// fragment. That text is fetched once and cached in submitPhotoVenue. The indicator
			// and the forward arrow end up hidden, and any exception finishes the activity.
			try {
				if( imageSliderAdapter == null ) {
					imageSliderAdapter = new ImageSliderAdapter<>(BusinessInActivityV2.this);
				}
				if( submitPhotoVenue == null ) {
					submitPhotoVenue = placeInfoFragment.getSubmitPhotoVenue();
				}
				imageSliderAdapter.setData(null, "", "", "", submitPhotoVenue);
				viewPager2.setAdapter(imageSliderAdapter);
				setViewPage2Listener(0);
			} catch ( Exception ignored ) {
				finish();
			}
		}
	}

	/**
	 * True for one category per country among sg, id and my. Because && binds tighter than ||,
	 * each country and category pair is tested as a unit. It needs a non-null countryCode, which
	 * initData supplies.
	 */
	private boolean isMosque() {
		return mData.countryCode.toLowerCase().equals("sg") && mData.categoryID == 65 ||
				(mData.countryCode.toLowerCase().equals("id") && mData.categoryID == 50) ||
				(mData.countryCode.toLowerCase().equals("my") && mData.categoryID == 33);
	}

	/**
	 * Only sg places qualify, and only for the four listed category IDs.
	 */
	private boolean isHDBProperty() {
		return (mData.countryCode.toLowerCase().equals("sg") && mData.categoryID == 75
				|| mData.countryCode.toLowerCase().equals("sg") && mData.categoryID == 1084
				|| mData.countryCode.toLowerCase().equals("sg") && mData.categoryID == 99
				|| mData.countryCode.toLowerCase().equals("sg") && mData.categoryID == 5000);
	}

	/**
	 * Also true for any sg venue whose name contains "MRT", whatever its category. Reaching that
	 * check needs a non-null venue.
	 */
	private boolean isMRTStation() {
		return mData.countryCode.toLowerCase().equals("sg") && mData.categoryID == 51 ||
				mData.countryCode.toLowerCase().equals("sg") && mData.categoryID == 1000 ||
				mData.countryCode.toLowerCase().equals("sg") && mData.venue.contains("MRT");
	}

	/**
	 * Matches sg category 1100 or any sg venue whose name contains "Taxi Stand"; the name check
	 * needs a non-null venue.
	 */
	private boolean isTaxiStand() {
		return mData.countryCode.toLowerCase().equals("sg") && mData.categoryID == 1100 ||
				mData.countryCode.toLowerCase().equals("sg") && mData.venue.contains("Taxi Stand");
	}

	private boolean isBusInterchange() {
		return mData.countryCode.toLowerCase().equals("sg") && mData.categoryID == 4; //bus-interchange
	}

	// Singapore categories that skip the car park rate lookup
	private Integer[] otherCategories = {
			0, 1, 2, 3, 4, 6, 10, 13, 15, 17, 18, 19, 20, 22, 23, 24, 1003,
			28, 29, 32, 33, 35, 40, 46, 48, 51, 52, 55, 56, 57, 58, 60,
			70, 72, 74, 76, 79, 83, 1046, 90, 93, 94, 95, 919, 920, 1000,
			98, 100, 1004, 1006, 1007, 1010, 1017, 1016, 1018, 1026, 1041, 1045,
			1047, 1048, 1049, 1050, 1051, 1066, 1055, 1058, 1061, 1062, 1063,
			1067, 1068, 1070, 1071, 1072, 1073, 1074, 1079, 1081, 1087, 1095,
			1097, 1099, 1100, 1103, 1104, 1105, 1106, 1105, 1102, 1107, 1108,
			1110, 1111, 1112, 1113, 1115, 1116, 1117, 1118, 1119, 1121, 1122,
			1123, 1124, 1125, 1126, 1127, 1129, 1130,
			5000, 5001, 5002, 5003, 5004,
	};

	private Integer[] useStreetView = {1048, 1047, 5001, 1058, 1049, 79, 1062};

	/**
	 * Builds a set from otherCategories on each call and tests the boxed categoryID. Because the
	 * array holds Integer, Arrays.asList yields its elements rather than one array element. The
	 * country must also be sg.
	 */
	private boolean isOtherCategory() {
		Integer categoryID = mData.categoryID;
		boolean listed = new HashSet<>(Arrays.asList(otherCategories)).contains(categoryID);
		return mData.countryCode.toLowerCase().equals("sg") && listed;
	}

	/**
	 * Only the HTTP status of the rate URL is used here, and the response body is closed at once.
	 * OkHttp runs these callbacks off the main thread, so every view change goes through
	 * runOnUiThread. The progress bar is hidden on every outcome.
	 */
	private void loadCarParkRate(){
		final String url = URLFactory.createURLCarParkRate(
				mData.countryCode,
				mData.placeID,
				mData.addressID);

		OkHttpClient client = new OkHttpClient();
		Request req = new Request.Builder()
				.url(url)
				.build();

		layoutProgressBar.setVisibility(View.VISIBLE);
		client.newCall(req).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						layoutProgressBar.setVisibility(View.GONE);
						populateOtherExpandable();
					}
				});
			}

			@Override
			public void onResponse(final Response response) throws IOException {
				response.body().close();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						layoutProgressBar.setVisibility(View.GONE);
						if (response.isSuccessful()) {
							// A successful status builds the rate cell from the same URL; when
							// that cell completes, the page scrolls back to the top.
							mCarParkRateCellExpandable = new CarParkRateCellExpandable(BusinessInActivityV2.this, url, new CarParkRateCellExpandable.CarParkRateCellInterface() {
								@Override
								public void onComplete() {
									scroll_view.smoothScrollTo(0,0);
								}
							});
						} else {
							// Example: venue "X", unit "#01-02" and address "1 Road" give "provide
							// car park rates at X, #01-02, 1 Road". The unit is left out when it
							// is empty or already in the address.
							feedbackFor = "";
							if (mData.venue != null && mData.venue.length() > 0){
								if (mData.address != null && mData.address.length() > 0) {
									if (mData.unitNo != null && mData.unitNo.length() > 0){
										if (!mData.address.contains(mData.unitNo)){
											feedbackFor = "provide car park rates at " + mData.venue + ", " + mData.unitNo + ", " + mData.address;

										} else {
											feedbackFor = "provide car park rates at " + mData.venue + ", " + mData.address;
										}
									} else {
										feedbackFor = "provide car park rates at " + mData.venue + ", " + mData.address;
									}
								}
							}

							mCarParkRateCellExpandable = new CarParkRateNotAvailableCellExpandable(BusinessInActivityV2.this, feedbackFor);
						}

						// The car park cell is added before populateOtherExpandable runs, so it
						// sits above the prayer, HDB and business cells.
						recyclerViewExpandableAdapter.add(mCarParkRateCellExpandable);
						populateOtherExpandable();
					}
				});
			}


		});
	}

	/**
	 * Prayer and HDB cells are added first, if initData built them. A business lookup for the same
	 * place follows, and its results decide whether the business-in-building cell and the top
	 * divider appear.
	 */
	private void populateOtherExpandable() {
		if (prayerTimeCellExpandable != null) {
			recyclerViewExpandableAdapter.add(prayerTimeCellExpandable);
		}

		if (hdbPropertyCellExpandable != null) {
			recyclerViewExpandableAdapter.add(hdbPropertyCellExpandable);
		}

		notShowing = true;

		if (mBusinessInCategoryService != null) {
			mBusinessInCategoryService.abort();
			mBusinessInCategoryService = null;
		}

		BusinessInServiceInput businessInServiceInput = new BusinessInServiceInput(
				mData.countryCode,
				mData.placeID,
				mData.addressID,
				0,
				1000,
				false);

		BusinessInService businessInService = new BusinessInService(businessInServiceInput) {

			@Override
			public void onSuccess(SDHttpServiceOutput<BusinessInServiceOutput> data) {
				super.onSuccess(data);
				// The first non-empty result builds the business-in-building cell. That cell
				// reaches the adapter through onShowBookTicket, so the return skips the refresh
				// here.
				if (data.childs.size() > 0 && notShowing) {
					notShowing = false;
					showBusinessInBuildingExpandable();
					return;
				} else if (data.childs.size() < 1 && notShowing) {
					if (prayerTimeCellExpandable == null && hdbPropertyCellExpandable == null)
						recyclerViewExpandableTop.setVisibility(View.GONE);
				}
				recyclerViewExpandableAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(Exception ex) {
				super.onFailed(ex);
				recyclerViewExpandableAdapter.notifyDataSetChanged();
			}

			@Override
			public void onReceiveData(BusinessInServiceOutput data) {
				super.onReceiveData(data);
				if (!addBookTicket) {
					if (data != null) {
						data.populateData();
						if (BusinessKlookList.GetList(BusinessInActivityV2.this, data.companyID) == 1) {
							mBookTicketExpandable = new BookTicketExpandable(BusinessInActivityV2.this, data, new BookTicketExpandable.BIBCellCallback() {
								@Override
								public void onBIBCellClick(LocationBusinessServiceOutput data) {
									if (data != null) {
										SDActivityHelper.startActivityWebView(BusinessInActivityV2.this, data, "buildinginfo", data.companyID);
									}
								}
							});
							addBookTicket = true;
						}
					}
				}
			}
		};
		businessInService.executeAsync();
	}

	/**
	 * Ensures onReceiveData builds at most one book ticket cell per activity; it is never reset.
	 */
	private boolean addBookTicket = false;

	/**
	 * Builds the cell only once, without adding it to the list. The cell reaches the adapter only
	 * through onShowBookTicket, and it starts loading its content with showTop2Business.
	 */
	private void showBusinessInBuildingExpandable() {
		if (mBusinessInBuildingExpandable == null) {

			mBusinessInBuildingExpandable = new BusinessInBuildingCellExpandable(this, mData, new BusinessInBuildingCellExpandable.BIBCellCallback() {
				@Override
				public void onBIBCellClick(LocationBusinessServiceOutput data) {
					Intent intent = new Intent(BusinessInActivityV2.this, BusinessInBuildingActivity.class);
					intent.putExtra("countryCode", data.countryCode);
					intent.putExtra("placeID", data.placeID);
					intent.putExtra("addressID", data.addressID);
					intent.putExtra("venue", data.venue);
					startActivity(intent);
				}
			}, new BusinessInBuildingCellExpandable.ShowBookTicketCallback() {
				@Override
				public void onShowBookTicket(boolean klookpoi) {
					// The book ticket cell goes in only when the callback asks for it and
					// onReceiveData has already built one. It is always placed above the building
					// cell.
					if (klookpoi) {
						if (mBookTicketExpandable != null) {
							recyclerViewExpandableAdapter.add(mBookTicketExpandable);
						}
					}

					recyclerViewExpandableAdapter.add(mBusinessInBuildingExpandable);
					recyclerViewExpandableAdapter.notifyDataSetChanged();
				}
			}, new BusinessInBuildingCellExpandable.ShowViewAllLinkCallback() {
				@Override
				public void onShowViewAll(boolean value, LocationBusinessServiceOutput data) {
					// A true value reveals the view-all link below the list, labels it with the
					// venue when one is present, and points it at the full business list for that
					// place. A false value leaves the link as it was.
					if (value) {
						CellBusinessInDivider.setVisibility(View.VISIBLE);
						CellBusinessInViewAll.setVisibility(View.VISIBLE);
						if (data.venue != null) {
							CellBusinessInViewAll.setText("View All Businesses in " + data.venue);
						}
						CellBusinessInViewAll.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(BusinessInActivityV2.this, BusinessInBuildingActivity.class);
								intent.putExtra("countryCode", data.countryCode);
								intent.putExtra("placeID", data.placeID);
								intent.putExtra("addressID", data.addressID);
								intent.putExtra("venue", data.venue);
								startActivity(intent);
							}
						});
					}
				}
			});

			((BusinessInBuildingCellExpandable) mBusinessInBuildingExpandable).showTop2Business();
		}
	}

	/**
	 * Clicks open bus arrivals with the detail record from downloadLocationDetail. Until that
	 * request has succeeded, a click does nothing.
	 */
	private void showBusTimingExpandable() {
		mBusTimingExpandable = new BusTimingCellExpandable(this, mData, new BusTimingCellExpandable.BIBCellCallback() {
			@Override
			public void onBIBCellClick(LocationBusinessServiceOutput data) {
				if (locationBusinessServiceOutput != null) {
					Intent intent = new Intent(BusinessInActivityV2.this, BusArrivalActivityV2.class);
					intent.putExtra("data", (Parcelable) locationBusinessServiceOutput);
					startActivity(intent);
				}
			}
		});
		recyclerViewExpandableAdapter.add(mBusTimingExpandable);
		recyclerViewExpandableAdapter.notifyDataSetChanged();
	}


}
