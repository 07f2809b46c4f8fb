/*
 * One pager page that shows a single image. newInstance puts the URL in the fragment arguments,
 * and onCreate reads it back from there. onViewCreated resizes the container to 4:3 after layout
 * and, for a non-empty URL, downloads the image at 800×600. On success the bitmap goes into the
 * image view. onDestroyView aborts a pending download so no result reaches a view that is gone.
 */
package evvero.mobile.modules.businessdetail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import evvero.mobile.R;
import evvero.mobile.service.SDHttpImageService;

public class BusinessPhotoImageSliderFragment extends Fragment {
    private String imageURL;
    private static final String ARG_IMAGEURL ="ImageSliderImageURL";

    private RelativeLayout sliderImage_container;
    private ImageView sliderImage2;

    private SDHttpImageService mImageService;

    /**
     * Builds the fragment through its arguments rather than a constructor, so the URL is read back
     * in onCreate.
     */
    public static BusinessPhotoImageSliderFragment newInstance(String imageURL) {
        Bundle args = new Bundle();
        args.putString(ARG_IMAGEURL, imageURL);
        BusinessPhotoImageSliderFragment fragment = new BusinessPhotoImageSliderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the URL stays null and nothing is downloaded.
        if(getArguments() != null){
            imageURL = getArguments().getString(ARG_IMAGEURL);
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.businessphoto_slide_image, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sliderImage_container = view.findViewById(R.id.sliderImage_container);
        sliderImage2 = view.findViewById(R.id.sliderImage2);

        // set image view's size to fit the maximum screen size. the height is based on the width that's why 3 / 4.0f
        sliderImage_container.post(new Runnable() {
            @Override
            public void run() {
                int imageSliderHeight = (int) (sliderImage_container.getMeasuredWidth() * (3 / 4.0f));

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSliderHeight);
                sliderImage_container.setLayoutParams(params);
            }
        });

        // A null or empty URL, as the adapter gives for out-of-range pages, leaves the image
        // blank.
        if(imageURL != null && imageURL.length()>0) {
            downloadImage(800, 600);
        }
    }

    /**
     * Aborts an earlier request so only the newest result is shown. It needs sliderImage2, so it
     * must run after onViewCreated has found the view.
     */
    public void downloadImage(int imageWidth, int imageHeight)
    {
        if (mImageService != null)
        {

            mImageService.abort();
            mImageService = null;
        }

        mImageService = new SDHttpImageService(imageURL, imageWidth, imageHeight)
        {
            @Override
            public void onSuccess(Bitmap result)
            {
                mImageService = null;
                sliderImage2.setImageBitmap(result);
            }

            @Override
            public void onFailed(Exception ex)
            {
                mImageService = null;
            }

            @Override
            public void onAborted(Exception ex)
            {
            }
        };

        mImageService.executeAsync();
    }

    @Override
    public void onDestroyView() {
        // Aborting here stops a late success from touching the destroyed view.
        if (mImageService != null)
        {
            mImageService.abort();
            mImageService = null;
        }
        super.onDestroyView();
    }
}
