/*
 * Shows a traffic camera location as a detail page: a camera snapshot with a UTC+8 time caption,
 * favorite and share buttons, and a medium-rectangle ad. initData starts a three-step chain:
 * downloadLocationDetail fetches the place and sets the subtitle, downloadCameraImageLink fetches
 * the first image link, and downloadTrafficImage loads the bitmap and, after a layout pass, sizes
 * the camera block and fills its captions. Each step keeps its running request in a field, aborts
 * any older request before starting, and clears the field when it finishes. The ad service is
 * built on the first onResume and is paused or resumed after that.
 */
package evvero.mobile.modules.locationdetail.trafficcam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.util.Calendar;
import java.util.TimeZone;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.ui.FillRatioRelativeLayout;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.locationdetail.LocationDetailActivity;
import evvero.mobile.modules.locationdetail.SGWallmapsDetailActivity;
import evvero.mobile.modules.locationdetail.service.LocationDetailService;
import evvero.mobile.modules.locationdetail.service.LocationDetailServiceInput;
import evvero.mobile.modules.locationdetail.service.LocationDetailServiceOutput;
import evvero.mobile.modules.locationdetail.trafficcam.service.TrafficCameraImageLinkService;
import evvero.mobile.modules.locationdetail.trafficcam.service.TrafficCameraImageLinkServiceInput;
import evvero.mobile.modules.locationdetail.trafficcam.service.TrafficCameraImageLinkServiceOutput;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.SDHttpImageService;
import evvero.mobile.service.SDHttpServiceOutput;

public class TrafficCameraLocationDetailActivityV2 extends LocationDetailActivity {
    /**
     * Measured size of traffic_camera_container, captured in the posted runnable once the snapshot
     * has been shown.
     */
    private int traffic_camera_layout_width;
    private int traffic_camera_layout_height;

    private ImageButton BackButtonWhite;
    private ImageButton mShareButtonInFragment, mSaveButtonInFragment;
    private RelativeLayout traffic_camera_layout, button_traffic_camera_layout;
    private FillRatioRelativeLayout traffic_camera_container;
    private ImageView trafficImage;
    private TextView trafficTime;
    private TextView copyright;
    private Button button_view_all_traffic_camera;
    private LinearLayout layout_banner_container_250;
    private RelativeLayout mSdMobView;
    private RelativeLayout mADXView;
    private TextView sg_wallmaps_ads;

    private AdService adService;

    private RelativeLayout imageSliderContainer;
    private View recyclerViewExpandableBelow;

    /**
     * Running requests for each step of the chain; each is aborted and replaced when its step
     * restarts, and set to null when it succeeds or fails.
     */
    private SDHttpImageService mTrafficImageService;
    private TrafficCameraImageLinkService mTrafficCameraImageLinkService;
    private LocationDetailService locationDetailService;
    /**
     * Copy of the detail reply's field map, built in downloadLocationDetail; it supplies the ZN
     * and CN parts of the subtitle.
     */
    private LocationBusinessServiceOutput locationBusinessServiceOutput;

    private void setTrafficCameraLayout(int traffic_camera_layout_height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, traffic_camera_layout_height);
        traffic_camera_layout.setLayoutParams(layoutParams);

        // fromHtml turns the &copy; entity into the © symbol.
        copyright.setText(Html.fromHtml("&copy; LTA.gov.sg"));
        // For example, at 14:07 in UTC+8 the caption reads Traffic at 02:05pm.
        String hourNow = getHourNow();
        trafficTime.setText("Traffic at " + hourNow);
        trafficTime.setVisibility(View.VISIBLE);

        loadMoreInfoPageBanner();
    }

    /**
     * Builds a 12-hour clock string in a fixed UTC+8 zone, whatever the device's zone, with the
     * minutes rounded down to a multiple of five.
     */
    private String getHourNow() {
        String hour = "";

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        int min = calendar.get(Calendar.MINUTE);
        // Subtracting the remainder floors the minute to the 5-minute step: 37 becomes 35, and 4
        // becomes 0.
        min = min - (min % 5);

        int h = calendar.get(Calendar.HOUR);
        // Calendar.HOUR reports noon and midnight as 0
        if (h == 0) {
            h = 12;
        }
        int ampm = calendar.get(Calendar.AM_PM);
        // Hour and minutes are zero-padded to two digits, so 9:05 in the morning gives 09:05am and
        // 00:03 gives 12:00am.
        hour = String.format("%02d", h);
        hour += ":" + String.format("%02d", min);
        if (ampm == Calendar.AM) {
            hour += "am";
        } else {
            hour += "pm";
        }

        hour = hour.toLowerCase();
        return hour;
    }

    /**
     * Only reveals the banner container; the ads inside it are requested by the AdService set up
     * in onResume.
     */
    private void loadMoreInfoPageBanner() {
        layout_banner_container_250.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        if (adService != null) {
            adService.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume builds the AdService around the two 250 views found in initLayout and
        // loads ads. Later resumes only resume that service, so ads are not reloaded each time the
        // user returns to the screen.
        if (adService != null) {
            adService.resume();
        } else {
            adService = new AdService(
                    this,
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

    @Override
    protected void initLayout() {
        // The base layout setup runs first, before the inherited placeInfoFragment and mBackButton
        // are used below.
        super.initLayout();

        is_more_info_page = true;

        placeInfoFragment.removePhotoLayout();

        BackButtonWhite = findViewById(R.id.BackButtonWhite);
        mShareButtonInFragment = findViewById(R.id.ShareButtoninFragment);
        mSaveButtonInFragment = findViewById(R.id.SaveButtonInFragment);
        imageSliderContainer = findViewById(R.id.imageSliderContainer);

        // The photo slider stays hidden and the camera snapshot block takes its place;
        // downloadTrafficImage hides the slider again once the image arrives.
        imageSliderContainer.setVisibility(View.GONE);

        // The base back button is swapped for the white one, whose click listener in initEvents
        // finishes the activity.
        mBackButton.setVisibility(View.GONE);

        BackButtonWhite.setVisibility(View.VISIBLE);
        mShareButtonInFragment.setVisibility(View.VISIBLE);
        mSaveButtonInFragment.setVisibility(View.VISIBLE);

        traffic_camera_layout = findViewById(R.id.traffic_camera_layout);
        traffic_camera_layout.setVisibility(View.VISIBLE);

        traffic_camera_container = findViewById(R.id.traffic_camera_container);
        trafficImage = findViewById(R.id.image_view_traffic_image);
        trafficTime = findViewById(R.id.text_view_traffic_time);
        copyright = findViewById(R.id.text_view_copyright);
        button_traffic_camera_layout = findViewById(R.id.button_traffic_camera_layout);
        button_view_all_traffic_camera = findViewById(R.id.button_view_all_traffic_camera);
        recyclerViewExpandableBelow = findViewById(R.id.recyclerViewExpandableBelow);
        recyclerViewExpandableBelow.setVisibility(View.VISIBLE);

        layout_banner_container_250 = findViewById(R.id.layout_banner_container_250);
        mSdMobView = findViewById(R.id.view_sdmob_250);
        mADXView = findViewById(R.id.view_adx_250);
        sg_wallmaps_ads = findViewById(R.id.sg_wallmaps_ads);
    }

    @Override
    protected void initData() {
        super.initData();

        // Clears the title and hides the base save and share buttons, whose roles pass to the
        // in-fragment buttons, then starts the download chain.
        mTitleBar.setText("");
        mSaveButton.setVisibility(View.GONE);
        mShareButton.setVisibility(View.GONE);
        checkSaveIcon();

        // This reads mData's place and address IDs without a null check, so mData must already be
        // set here.
        downloadLocationDetail();
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mShareButtonInFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the hidden base share button; performClick runs its listener even
                // while the button is GONE.
                mShareButton.performClick();
            }
        });

        mSaveButtonInFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is nothing to favorite until the data has loaded.
                if (mData == null) {
                    return;
                }

                FavoriteHelper.toggleFavorite(TrafficCameraLocationDetailActivityV2.this, SDBlackboard.currentCountryCode, mData, new FavoriteHelper.FavoriteCallback() {
                    @Override
                    public void onFinished(LocationBusinessServiceOutput data, boolean isFavorite, Exception exception) {
                        // The star is refreshed after every toggle, whether or not an exception is
                        // reported.
                        checkSaveIcon();
                    }
                });
            }
        });

        button_view_all_traffic_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDActivityHelper.startActivityTrafficCamera(
                        TrafficCameraLocationDetailActivityV2.this,
                        0
                );
            }
        });

        sg_wallmaps_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSGWallmapsDetailActivity();
            }
        });
    }

    private void openSGWallmapsDetailActivity() {
        Intent intent = new Intent(this, SGWallmapsDetailActivity.class);
        startActivity(intent);
    }

    private void checkSaveIcon() {
        // Shows a yellow star when the place is a favorite in the current country, and an outline
        // star otherwise.
        boolean isFavorite = FavoriteHelper.isFavorite(SDBlackboard.currentCountryCode, mData);

        if (isFavorite) {
            mSaveButtonInFragment.setImageResource(R.drawable.ic_baseline_star_yellow_24);
        } else {
            mSaveButtonInFragment.setImageResource(R.drawable.ic_baseline_star_border_24);
        }
    }

    private void downloadCameraImageLink() {
        // The older request is aborted and cleared here before a new one takes the field, which is
        // why onAborted below is empty.
        if (mTrafficCameraImageLinkService != null) {
            mTrafficCameraImageLinkService.abort();
            mTrafficCameraImageLinkService = null;
        }

        // Uses mData's own country code, whereas downloadLocationDetail uses the current
        // blackboard country.
        TrafficCameraImageLinkServiceInput input = new TrafficCameraImageLinkServiceInput(
                mData.countryCode,
                mData.placeID,
                mData.addressID
        );

        mTrafficCameraImageLinkService = new TrafficCameraImageLinkService(input) {
            @Override
            public void onSuccess(SDHttpServiceOutput<TrafficCameraImageLinkServiceOutput> output) {
                mTrafficCameraImageLinkService = null;
                // Only the first link is used; an empty list or a blank URL ends the chain with no
                // image.
                if (output.childs.size() > 0) {
                    TrafficCameraImageLinkServiceOutput data = output.childs.get(0);
                    if (data.imageURL != null && !"".equals(data.imageURL)) {
                        downloadTrafficImage(data.imageURL);
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                mTrafficCameraImageLinkService = null;
                layoutProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAborted(Exception e) {
            }
        };

        mTrafficCameraImageLinkService.executeAsync();
    }

    private void downloadTrafficImage(String trafficImageURL) {
        if (mTrafficImageService != null) {
            mTrafficImageService.abort();
            mTrafficImageService = null;
        }

        mTrafficImageService = new SDHttpImageService(trafficImageURL, 800, 600) {

            @Override
            public void onSuccess(Bitmap bitmap) {
                mTrafficImageService = null;

                trafficImage.setImageBitmap(bitmap);

                // The null checks guard views that initLayout looks up; the snapshot block and its
                // button row are shown in place of the slider.
                if (imageSliderContainer != null) {
                    imageSliderContainer.setVisibility(View.GONE);
                }

                if (traffic_camera_layout != null) {
                    traffic_camera_layout.setVisibility(View.VISIBLE);
                }

                if (button_traffic_camera_layout != null) {
                    button_traffic_camera_layout.setVisibility(View.VISIBLE);
                }

                // Posting defers reading the container's measured size until after the pending
                // layout pass; read right away, the new content could give a stale or zero height.
                traffic_camera_container.post(new Runnable() {
                    @Override
                    public void run() {
                        traffic_camera_layout_width = traffic_camera_container.getMeasuredWidth();
                        traffic_camera_layout_height = traffic_camera_container.getMeasuredHeight();
                        setTrafficCameraLayout(traffic_camera_layout_height);
                    }
                });

                // The progress bar is hidden here and when the image link request fails. Other
                // failures along the chain leave it showing.
                layoutProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(Exception e) {
                mTrafficImageService = null;
            }

            @Override
            public void onAborted(Exception e) {
            }
        };
        mTrafficImageService.executeAsync();
    }

    private void downloadLocationDetail() {
        // Follows the same abort-and-replace rule as the other steps, so calling this again
        // restarts the whole chain.
        if (locationDetailService != null) {
            locationDetailService.abort();
            locationDetailService = null;
        }

        LocationDetailServiceInput input = new LocationDetailServiceInput(
                SDBlackboard.currentCountryCode,
                mData.placeID,
                mData.addressID
        );

        locationDetailService = new LocationDetailService(input) {
            @Override
            public void onSuccess(SDHttpServiceOutput<LocationDetailServiceOutput> output) {
                locationDetailService = null;

                // An empty reply ends the chain. Otherwise only the first record is used, and its
                // field map is rewrapped as a plain LocationBusinessServiceOutput.
                if (output.childs.size() > 0) {
                    LocationDetailServiceOutput data = output.childs.get(0);
                    locationBusinessServiceOutput = new LocationBusinessServiceOutput(data.hashData);

                    // The title line needs both ZN and CN; the camera image is fetched either way.
                    if (locationBusinessServiceOutput.ZN != null && locationBusinessServiceOutput.CN != null) {
                        placeInfoFragment.setTitleBelow(locationBusinessServiceOutput.ZN + ", " + locationBusinessServiceOutput.CN);

                        String cn = locationBusinessServiceOutput.CN;
                        mTitleBar.setText("");
                    }
                    downloadCameraImageLink();
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A failure only clears the field; no image download is attempted.
                locationDetailService = null;
            }
        };

        locationDetailService.executeAsync();
    }
}
