/*
 * Shows every photo of a place in a vertical list and lets the user share it. onCreate reads a
 * LocationBusinessServiceOutput and a "business" flag from the launching Intent. The flag chooses
 * between two downloads: a business image list keyed by company and location, or an image slider
 * keyed by place and address. Each download copies the data into mData, which the share button
 * reads. It also keeps its running service in a field, so a new start, a response or onDestroy can
 * clear that service or abort it. A non-empty result becomes a ViewAllPhotoAdapter, and an empty
 * result closes the screen.
 */
package evvero.mobile.modules.imagepreview;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import evvero.mobile.R;
import evvero.mobile.core.service.HttpServiceCompletion;
import evvero.mobile.core.service.HttpServiceListener;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.LocationImageSliderServiceInput;
import evvero.mobile.modules.photopreview.service.BusinessImageListService;
import evvero.mobile.modules.photopreview.service.BusinessImageListServiceInput;
import evvero.mobile.modules.photopreview.service.BusinessImageListServiceOutput;
import evvero.mobile.modules.photopreview.service.ImageListService;
import evvero.mobile.modules.photopreview.service.ImageListServiceOutput;
import evvero.mobile.modules.share.ShareManager;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.service.SDHttpServiceOutput;

public class ViewAllPhotoActivity extends SDActivity {
    private RecyclerView recycler_view_all_photo;
    private RecyclerView.LayoutManager layoutManager;
    private ViewAllPhotoAdapter viewAllPhotoAdapter;
    private ImageButton BackButtonWhite;
    private ImageButton button_share;

    private BusinessImageListService mBusinessImageListService;
    private ImageListService<ImageListServiceOutput> mService;
    private LocationBusinessServiceOutput mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate and setContentView, so the layout is inflated
        // with that style in place.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_photo);
        BackButtonWhite = findViewById(R.id.BackButtonWhite);
        button_share = findViewById(R.id.button_share);
        recycler_view_all_photo = findViewById(R.id.recycler_view_all_photo);
        layoutManager = new LinearLayoutManager(ViewAllPhotoActivity.this);
        recycler_view_all_photo.setLayoutManager(layoutManager);

        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewAllPhotoActivity.this.finish();
            }
        });

        // Sharing does nothing until a download has set mData. The text is built asynchronously,
        // and the share sheet opens only in the callback.
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData != null) {
                    ShareManager.buildShareText(SDBlackboard.currentCountryCode, mData, new ShareManager.Callback() {
                        @Override
                        public void onShareTextGenerated(String shareText) {
                            ShareManager.share(ViewAllPhotoActivity.this, mData.venue, shareText);
                        }
                    });
                }
            }
        });

        Intent intent = getIntent();
        LocationBusinessServiceOutput data = intent.getParcelableExtra("data");
        // Without the "business" extra, the flag defaults to false, which selects the image slider
        // path.
        boolean opt = intent.getBooleanExtra("business", false);

        if (opt) {
            downloadBusinessImage(data);
        } else {
            downloadImageSlider(data);
        }

    }

    /**
     * Null data starts no request, and the activity stays open with an empty list.
     */
    private void downloadBusinessImage(LocationBusinessServiceOutput data) {
        if (data != null) {
            // Builds a fresh copy from the same hashData, so mData does not hold the Intent's
            // instance.
            mData = new LocationBusinessServiceOutput(data.hashData);

            // Aborts any request still running, so only one business request is ever active.
            if (mBusinessImageListService != null) {
                mBusinessImageListService.abort();
                mBusinessImageListService = null;
            }

            BusinessImageListServiceInput input = new BusinessImageListServiceInput(mData.countryCode, mData.companyID, mData.locationID);
            mBusinessImageListService = new BusinessImageListService(input) {
                @Override
                public void onSuccess(SDHttpServiceOutput<BusinessImageListServiceOutput> response) {
                    // Clears the field first, because the request is done and onDestroy must not
                    // abort it.
                    mBusinessImageListService = null;

                    if (response.childs.size() > 0) {
                        viewAllPhotoAdapter = new ViewAllPhotoAdapter(ViewAllPhotoActivity.this, response.childs,
                                new ViewAllPhotoAdapter.LoadImage() {
                                    @Override
                                    public void done(String imgUrl) {
                                        Log.d("viewAllPhoto", "Image Loaded " + imgUrl);
                                    }
                                });
                        // Posting defers setAdapter to the list's UI thread queue, whichever
                        // thread onSuccess runs on.
                        recycler_view_all_photo.post(new Runnable() {
                            @Override
                            public void run() {
                                recycler_view_all_photo.setAdapter(viewAllPhotoAdapter);
                            }
                        });
                    } else {
                        ViewAllPhotoActivity.this.finish();
                    }

                }

                @Override
                public void onFailed(Exception error) {
                    // A failure only clears the field, leaving the list empty and the screen open.
                    mBusinessImageListService = null;
                }

                @Override
                public void onAborted(Exception error) {

                }
            };

            mBusinessImageListService.executeAsync();
        }
    }

    /**
     * Unlike the business path, null data here closes the activity.
     */
    private void downloadImageSlider(LocationBusinessServiceOutput data) {
        if (data != null) {
            mData = new LocationBusinessServiceOutput(data.hashData);

            if (mService != null) {
                mService.abort();
                mService = null;
            }

            // The last argument, 0, is passed unchanged to the slider input.
            LocationImageSliderServiceInput input = new LocationImageSliderServiceInput(mData.countryCode, mData.placeID,
                    mData.addressID, 0);

            mService = new ImageListService<>(input, ImageListServiceOutput.class);
            // The full listener interface is implemented, and only onSuccess and onFailed act; the
            // completion, abort and progress hooks are left empty.
            mService.setListener(new HttpServiceListener<SDHttpServiceOutput<ImageListServiceOutput>>() {
                @Override
                public void setCompletionListener(HttpServiceCompletion<SDHttpServiceOutput<ImageListServiceOutput>> completion) {

                }

                @Override
                public void onSuccess(SDHttpServiceOutput<ImageListServiceOutput> response) {
                    mService = null;

                    // With no images there is nothing to show, so the screen closes instead of
                    // staying blank.
                    if (response.childs.size() > 0) {
                        viewAllPhotoAdapter = new ViewAllPhotoAdapter(ViewAllPhotoActivity.this, response.childs,
                                new ViewAllPhotoAdapter.LoadImage() {
                                    @Override
                                    public void done(String imgUrl) {
                                        Log.d("viewAllPhoto", "Image Loaded " + imgUrl);
                                    }
                                });
                        recycler_view_all_photo.post(new Runnable() {
                            @Override
                            public void run() {
                                recycler_view_all_photo.setAdapter(viewAllPhotoAdapter);
                            }
                        });
                    } else {
                        ViewAllPhotoActivity.this.finish();
                    }

                }

                @Override
                public void onAborted(Exception error) {

                }

                @Override
                public void onFailed(Exception error) {
                    mService = null;
                }

                @Override
                public void onProgress(int percentage) {

                }
            });

            mService.executeAsync();
        } else
            finish();
    }

    /**
     * Aborts any request still in flight before the activity is torn down, so a late response is
     * not delivered to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (mBusinessImageListService != null) {
            mBusinessImageListService.abort();
            mBusinessImageListService = null;
        }
        if (mService != null) {
            mService.abort();
            mService = null;
        }
        super.onDestroy();
    }
}
