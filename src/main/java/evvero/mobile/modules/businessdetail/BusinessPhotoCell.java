/*
 * Shows a business's photos as one cell in a list, and hides that cell when the business has none.
 * Building the cell starts an asynchronous image-list request keyed by the business's country
 * code, company ID and location ID. On success the results fill both a thumbnail adapter and a
 * vertical list adapter, and a flag records whether any photos came back. Binding reads that flag
 * to show or collapse the photo layout, so visibility only changes when the cell is bound again
 * after the download.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.Action;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.photopreview.PhotoThumbnailFragmentAdapter;
import evvero.mobile.modules.photopreview.service.BusinessImageListService;
import evvero.mobile.modules.photopreview.service.BusinessImageListServiceInput;
import evvero.mobile.modules.photopreview.service.BusinessImageListServiceOutput;
import evvero.mobile.modules.photopreview.service.ImageListServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

/**
 * Each instance owns its adapters and the request in flight, so the loaded photos stay with the
 * cell rather than with any recycled view.
 */
public class BusinessPhotoCell extends SdRecyclerViewItem<BusinessPhotoCell.ViewHolder> {

    private Context mContext;
    private LocationBusinessServiceOutput mData;
    /**
     * Stays false until a successful response with at least one image, so the photo layout is
     * collapsed while loading and after a failure.
     */
    private boolean isMainLayoutVisible=false;
    private Action mOnDownloadCompletion;
    private SdRecyclerViewAdapter mRecyclerAdapter;
    private PhotoThumbnailFragmentAdapter<BusinessImageListServiceOutput> mPhotoAdapter;

    private BusinessImageListService mBusinessImageListService;


    public BusinessPhotoCell(Context context, LocationBusinessServiceOutput data, Action onDownloadCompletion) {
        mContext = context;
        mData = data;
        mOnDownloadCompletion = onDownloadCompletion;
        // The context must be a FragmentActivity, because the cast needs its fragment manager; any
        // other context throws a ClassCastException here.
        mPhotoAdapter = new PhotoThumbnailFragmentAdapter<BusinessImageListServiceOutput>(((FragmentActivity) mContext).getSupportFragmentManager(), mContext);
        mPhotoAdapter.scale = 2.0f;
        mRecyclerAdapter = new SdRecyclerViewAdapter();

        // The request starts as soon as the cell is built, before any view holder exists.
        downloadBusinessImage();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parentView) {
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        return new ViewHolder(inflater.inflate(getViewId(), parentView, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder vh) {
        // Both listener callbacks open the photo preview for this business at the given position,
        // whether an image or the add-image entry was tapped.
        mPhotoAdapter.setOnImageClickedListener(thumbnailClickListener);
        if(isMainLayoutVisible) {
            vh.layoutPhoto.setVisibility(View.VISIBLE);
        } else {
            vh.layoutPhoto.setVisibility(View.GONE);
        }
    }

    private final PhotoThumbnailFragmentAdapter.OnImageClickedListener thumbnailClickListener = new PhotoThumbnailFragmentAdapter.OnImageClickedListener() {

        @Override
        public void onImageClicked(ImageListServiceOutput item, int position) {
            SDActivityHelper.startActivityPhotoPreview(mContext, mData, position);
        }

        @Override
        public void onAddImageClicked(int position) {
            SDActivityHelper.startActivityPhotoPreview(mContext, mData, position);
        }
    };

    private void downloadBusinessImage() {
        // Aborts and drops any request still in flight, so a late response from it cannot
        // overwrite the newer one.
        if(mBusinessImageListService != null){
            mBusinessImageListService.abort();
            mBusinessImageListService = null;
        }

        BusinessImageListServiceInput serviceInput = new BusinessImageListServiceInput(mData.countryCode,mData.companyID,mData.locationID);
        mBusinessImageListService = new BusinessImageListService(serviceInput){
            @Override
            public void onSuccess(SDHttpServiceOutput<BusinessImageListServiceOutput> output) {
                // Clearing the reference first marks the request as finished, so a later reload
                // does not abort a completed service.
                mBusinessImageListService = null;
                // For example, three images set the flag and add three BusinessPhotoItem rows;
                // zero images only clear the flag.
                if (output.childs.size() > 0) {
                    isMainLayoutVisible = true;
                    mPhotoAdapter.setData(output.childs);
                    mPhotoAdapter.notifyDataSetChanged();

                    for (BusinessImageListServiceOutput image: output.childs){
                        BusinessPhotoItem item = new BusinessPhotoItem(mContext, image);
                        mRecyclerAdapter.add(item);
                    }
                    mRecyclerAdapter.notifyDataSetChanged();
                }
                else {
                    isMainLayoutVisible = false;
                }
                // The completion action runs on every success, including an empty result, so the
                // caller can rebind and let the flag take effect. It does not run on failure or
                // abort.
                if(mOnDownloadCompletion != null) {
                    mOnDownloadCompletion.execute();
                }
            }

            @Override
            public void onAborted(Exception abortException) {

            }

            @Override
            public void onFailed(Exception failedException) {
                // The flag keeps its last value on failure, so the layout stays as it was.
                mBusinessImageListService = null;
            }
        };
        mBusinessImageListService.executeAsync();
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_photo;
    }

    /**
     * An inner class, so each holder attaches the enclosing cell's list adapter and shows the rows
     * that cell has loaded.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public LinearLayout layoutPhoto;
        public RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutPhoto = (LinearLayout) itemView.findViewById(R.id.layout_photo);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            LinearLayoutManager llm = new LinearLayoutManager(itemView.getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(mRecyclerAdapter);
        }
    }

}
