/*
 * Shows a business location's photos as a swipeable pager inside a list cell, with a "current of
 * total" indicator, forward and back arrows and a "View All Photo" link. Building a ViewHolder
 * hides those controls and starts an asynchronous image-list request keyed by the location's
 * country code, company ID and location ID. On success the container is resized to a 4:3 box, a
 * fragment adapter is attached to the ViewPager2, and the page callback and arrow clicks are
 * wired. startPager2 holds the page index shared by the arrow handler and the initial
 * setCurrentItem. The context must be an Activity, and a FragmentActivity for the pager.
 */
package evvero.mobile.modules.businessdetail;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import evvero.mobile.R;
import evvero.mobile.core.Action;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.photopreview.service.BusinessImageListService;
import evvero.mobile.modules.photopreview.service.BusinessImageListServiceInput;
import evvero.mobile.modules.photopreview.service.BusinessImageListServiceOutput;
import evvero.mobile.modules.photopreview.service.ImageListService;
import evvero.mobile.modules.photopreview.service.ImageListServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class BusinessPhotoCellV2 extends SdRecyclerViewItem<BusinessPhotoCellV2.ViewHolder> {

    public ImageListService<ImageListServiceOutput> mService;
    /**
     * Request still in flight, or null. It is cleared on success or failure, so a later download
     * only aborts a request that is still live.
     */
    private BusinessImageListService mBusinessImageListService;
    private boolean isMainLayoutVisible = false;
    /**
     * Run after every successful image-list response, even one with no images; null skips it. It
     * is not run on failure.
     */
    private Action mOnDownloadCompletion = null;
    private Context mContext;
    /**
     * The same context cast to Activity; it is finished if building the pager throws.
     */
    private Activity activity;

    private LocationBusinessServiceOutput mData;

    /**
     * Callback fired when the "View All Photo" link is tapped.
     */
    public interface ViewAllPhotoClick {
        void onClick();
    }

    /**
     * Slider size in pixels, set on each successful non-empty load: the width is the container's
     * measured width and the height is three quarters of it, e.g. 1080 gives 810.
     */
    public int imageSliderWidth, imageSliderHeight;

    public ViewAllPhotoClick viewAllPhotoClick;

    /**
     * The context is cast to Activity here, so a non-Activity context throws at construction.
     */
    public BusinessPhotoCellV2(Context context, LocationBusinessServiceOutput data, Action onDownloadCompletion, ViewAllPhotoClick viewAllPhotoClickCallback) {
        mContext = context;
        activity = (Activity) context;
        mData = data;
        this.mOnDownloadCompletion = onDownloadCompletion;
        this.viewAllPhotoClick = viewAllPhotoClickCallback;
    }

    /**
     * Finds the slider widgets and hides the indicator, the arrows and the link until the image
     * count is known. It then starts the download, so each holder created sends its own request.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public RelativeLayout imageSliderContainer;
        public ViewPager2 viewPager2;

        public TextView textSlideIndicator;
        private ImageView imageSlideFwd, imageSlideRev;
        public TextView viewAllPhoto;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageSliderContainer = itemView.findViewById(R.id.imageSliderContainer);
            viewPager2 = itemView.findViewById(R.id.view_pager);
            textSlideIndicator = itemView.findViewById(R.id.textSlideIndicator);
            textSlideIndicator.setVisibility(View.GONE);
            imageSlideFwd = itemView.findViewById(R.id.imageSlideFwd);
            imageSlideFwd.setVisibility(View.GONE);
            imageSlideRev = itemView.findViewById(R.id.imageSlideRev);
            imageSlideRev.setVisibility(View.GONE);

            viewAllPhoto = itemView.findViewById(R.id.viewAllPhoto);
            viewAllPhoto.setVisibility(View.GONE);
            // The tap is forwarded to the callback given to the cell's constructor.
            viewAllPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAllPhotoClick.onClick();
                }
            });

            // Loading happens here rather than in onPopulateViewHolder. A second holder built from
            // the same cell aborts the first holder's request, because both share
            // mBusinessImageListService.
            downloadBusinessImage(imageSliderContainer, viewPager2,textSlideIndicator, imageSlideFwd, imageSlideRev, viewAllPhoto);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parentView) {
        View itemView = LayoutInflater.from(parentView.getContext()).inflate(getViewId(), parentView, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {

    }

    /**
     * Adapter from the latest successful load; slideImage reads its item count.
     */
    private BusinessPhotoImageSliderAdapter imageSliderAdapter;

    /**
     * Page index. slideImage copies the pager's current item into it before each move, and a later
     * load reapplies it as the starting page; it is 0 for a new cell.
     */
    private int startPager2;
    /**
     * Aborts any earlier request first, so only the newest response touches these views. The views
     * are captured by the anonymous service, and its callbacks update them directly.
     */
    private void downloadBusinessImage(final RelativeLayout imageSliderContainer, ViewPager2 viewPager2, TextView textSlideIndicator, ImageView imageSlideFwd, ImageView imageSlideRev, TextView viewAllPhoto) {
        if (mBusinessImageListService != null) {
            mBusinessImageListService.abort();
            mBusinessImageListService = null;
        }

        BusinessImageListServiceInput input = new BusinessImageListServiceInput(mData.countryCode, mData.companyID, mData.locationID);
        mBusinessImageListService = new BusinessImageListService(input)
        {
            @Override
            public void onSuccess(SDHttpServiceOutput<BusinessImageListServiceOutput> output)
            {
                mBusinessImageListService = null;

                // With an empty list the container keeps its layout size, the controls stay
                // hidden, and the completion callback still runs.
                if (output.childs.size() > 0) {
                    imageSliderWidth = imageSliderContainer.getMeasuredWidth();
                    // set image view's size to fit the maximum screen size. the height is based on the width that's why 3 / 4.0f
                    imageSliderHeight = (int) (imageSliderWidth * (3 / 4.0f));

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSliderHeight);
                    imageSliderContainer.setLayoutParams(params);

                    try {

                        // This cast throws for a context that is not a FragmentActivity. The catch
                        // below then finishes the activity instead of leaving a half-built pager.
                        FragmentActivity mFragmentActivity = (FragmentActivity) mContext;

                        imageSliderAdapter = new BusinessPhotoImageSliderAdapter(mFragmentActivity);
                        imageSliderAdapter.setData(mContext, output.childs);
                        viewPager2.setAdapter(imageSliderAdapter);
                        viewPager2.setCurrentItem(startPager2);

                        // Passes the list size so the indicator and arrows match the page count.
                        setViewPage2Listener(viewPager2, textSlideIndicator, imageSlideFwd, imageSlideRev, output.childs.size());

                        // The link appears only for two or more images; five images give "View All
                        // Photo (5)".
                        if (output.childs.size() > 1) {

                            viewAllPhoto.setText("View All Photo ("+output.childs.size()+")");
                            viewAllPhoto.setVisibility(View.VISIBLE);
                        }

                    }
                    catch(Exception e){
                        activity.finish();
                    }
                }

                if (mOnDownloadCompletion != null)
                    mOnDownloadCompletion.execute();
            }

            @Override
            public void onFailed(Exception e)
            {
                // On failure the cell keeps every control hidden and the completion callback is
                // skipped.
                mBusinessImageListService = null;
            }

            @Override
            public void onAborted(Exception e)
            {
            }

        };

        mBusinessImageListService.executeAsync();
    }


    /**
     * Sets the indicator to page 1 and shows the forward arrow only when there are at least two
     * pages. It then registers a scroll callback that recomputes the indicator and arrows from the
     * pager position, and binds both arrows to slideImage. Each call adds one more callback to the
     * same pager.
     */
    private void setViewPage2Listener(ViewPager2 viewPager2, TextView textSlideIndicator, ImageView imageSlideFwd, ImageView imageSlideRev, final int totalData) {
        if (totalData > 0) {
            textSlideIndicator.setText(" 1 of "+ totalData +" ");
            textSlideIndicator.setVisibility(View.VISIBLE);

            if(totalData>1){
                imageSlideFwd.setVisibility(View.VISIBLE);
            }else{
                imageSlideFwd.setVisibility(View.GONE);
            }
        }

        else {
            imageSlideFwd.setVisibility(View.GONE);
            textSlideIndicator.setVisibility(View.GONE);
        }

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if(totalData>0) {
                    // Positions are 0-based. With 3 pages, position 0 shows "1 of 3" and hides
                    // back, position 1 shows both arrows, and position 2 shows "3 of 3" and hides
                    // forward.
                    int activePage = position + 1;
                    if (activePage <= totalData) {
                        textSlideIndicator.setText(" " + activePage + " of " + totalData + " ");
                        textSlideIndicator.setVisibility(View.VISIBLE);
                        imageSlideFwd.setVisibility(View.VISIBLE);
                        imageSlideRev.setVisibility(View.VISIBLE);

                        if (activePage == 1) {
                            imageSlideRev.setVisibility(View.GONE);
                        } else {
                            if ((activePage == totalData) && totalData > 1) {
                                imageSlideFwd.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        textSlideIndicator.setVisibility(View.GONE);
                        imageSlideRev.setVisibility(View.GONE);
                        imageSlideFwd.setVisibility(View.GONE);
                    }
                }else{
                    textSlideIndicator.setVisibility(View.GONE);
                }
            }
        });
        //manually add the fwd and rev buttons + show an indicator how many images and current index
        imageSlideFwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forward arrow passes rev false, the back arrow rev true.
                slideImage(false, viewPager2);
            }
        });
        imageSlideRev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideImage(true, viewPager2);
            }
        });
    }

    /**
     * Reads the pager's current item, steps it by one in the chosen direction and scrolls there
     * smoothly. It does nothing until an adapter exists. The step runs only while the current
     * index is at most the last index; with 4 pages, index 2 moves to 3 going forward.
     */
    private void slideImage(boolean rev, ViewPager2 viewPager2) {
        if (viewPager2 != null && imageSliderAdapter != null) {
            startPager2 = viewPager2.getCurrentItem();

            if(startPager2 <= imageSliderAdapter.getItemCount()-1) {
                if (rev) {
                    startPager2 = startPager2 - 1;
                } else {
                    startPager2 = startPager2 + 1;
                }

                viewPager2.setCurrentItem(startPager2, true);
            }
        }
    }

    @Override
    protected int getViewId() {

        return R.layout.cell_business_photo_v2;
    }
}
