/*
 * Turns a list of photo records into pager pages. There are count + 1 pages: the photos, then the
 * add page. Each page is a ThumbnailFragment that gets its position and image URL as arguments and
 * a back-reference to the adapter. When a page is tapped, the fragment hands its position back to
 * onPageClicked, which sends it to the listener as either a photo tap or an add tap.
 */
package evvero.mobile.modules.photopreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import evvero.mobile.R;
import evvero.mobile.modules.photopreview.service.ImageListServiceOutput;
import evvero.mobile.service.SDHttpImageService;

/**
 * Pager of photo thumbnails: one page per photo, then an "add photo" page. scale is how many
 * pages fit in the pager's width (2.0 shows two thumbnails side by side). A tap on a photo or on
 * the add page goes to the OnImageClickedListener with the page's position.
 */
public class PhotoThumbnailFragmentAdapter<T extends ImageListServiceOutput> extends FragmentStatePagerAdapter {

    /**
     * Both methods are called with the page position that was tapped. For the add page, that
     * position equals the number of photos.
     */
    public interface OnImageClickedListener {
        void onImageClicked(ImageListServiceOutput item, int position);

        void onAddImageClicked(int position);
    }

    /**
     * Must be positive, because every page is 1/scale of the pager's width; 3.0 gives pages 0.333
     * wide.
     */
    public float scale = 1.0f;

    private final Context mContext;
    private ArrayList<T> mData = new ArrayList<>();
    private OnImageClickedListener mListener;

    public PhotoThumbnailFragmentAdapter(FragmentManager fragmentManager, Context context) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT limits the resumed state to the current page; the
        // other pages stay started only.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    public void setData(ArrayList<T> data) {
        // A null list becomes an empty one, so the pager still shows the add page. The pager sees
        // the new count only after notifyDataSetChanged.
        mData = data != null ? data : new ArrayList<T>();
    }

    public void setOnImageClickedListener(OnImageClickedListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // The extra page is the add page; with 3 photos, positions 0 to 2 are photos and 3 is the
        // add page.
        return mData.size() + 1;
    }

    @Override
    public float getPageWidth(int position) {
        return 1.0f / scale;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        ThumbnailFragment fragment = new ThumbnailFragment();
        Bundle args = new Bundle();
        args.putInt(ThumbnailFragment.ARG_POSITION, position);
        // The add page gets no URL argument, so its fragment keeps the placeholder image.
        if (position < mData.size())
            args.putString(ThumbnailFragment.ARG_IMAGE_URL, mData.get(position).imageURL);
        fragment.setArguments(args);
        // The adapter reference is a plain field and cannot go in the Bundle, so it is set here
        // and again in instantiateItem.
        fragment.adapter = this;
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // FragmentStatePagerAdapter can hand back fragments it restored from saved state without
        // calling getItem. Those fragments have no adapter until it is re-set here, and without it
        // their taps would do nothing.
        Object item = super.instantiateItem(container, position);
        if (item instanceof ThumbnailFragment)
            ((ThumbnailFragment) item).adapter = this;
        return item;
    }

    void onPageClicked(int position) {
        if (mListener == null)
            return;
        // The same position test as getItem. A photo whose imageURL is null still counts as a
        // photo tap.
        if (position < mData.size())
            mListener.onImageClicked(mData.get(position), position);
        else
            mListener.onAddImageClicked(position);
    }

    /**
     * One page: the photo, fetched at thumbnail size, or the add-photo placeholder when the page
     * has no photo.
     */
    public static class ThumbnailFragment extends Fragment {
        static final String ARG_POSITION = "position";
        static final String ARG_IMAGE_URL = "imageURL";

        PhotoThumbnailFragmentAdapter<?> adapter;
        private SDHttpImageService mImageService;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final ImageView image = new ImageView(inflater.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(R.drawable.business_no_photo_square);

            // The position argument defaults to 0 and the URL to null when no arguments are set.
            final int position = getArguments() != null ? getArguments().getInt(ARG_POSITION) : 0;
            String url = getArguments() != null ? getArguments().getString(ARG_IMAGE_URL) : null;
            if (url != null) {
                // Requests the image at 320×240. The placeholder stays if the fetch fails.
                mImageService = new SDHttpImageService(url, 320, 240) {
                    @Override
                    public void onSuccess(Bitmap result) {
                        // Clearing the reference on either outcome means onDestroyView aborts only
                        // a fetch that is still running.
                        mImageService = null;
                        image.setImageBitmap(result);
                    }

                    @Override
                    public void onFailed(Exception ex) {
                        mImageService = null;
                    }
                };
                mImageService.executeAsync();
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null)
                        adapter.onPageClicked(position);
                }
            });
            return image;
        }

        @Override
        public void onDestroyView() {
            // Aborts a fetch still in flight when the view goes away.
            if (mImageService != null) {
                mImageService.abort();
                mImageService = null;
            }
            super.onDestroyView();
        }
    }
}
