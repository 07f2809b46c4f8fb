/*
 * A list item that shows one business photo. On each bind it asks the image data for a URL sized
 * to the ImageView's current width and height. It then downloads that URL with the dimensions
 * capped at 800 by 600 and sets the bitmap on success. There is only one request per item:
 * rebinding aborts the previous one.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.photopreview.service.BusinessImageListServiceOutput;
import evvero.mobile.service.SDHttpImageService;

public class BusinessPhotoItem extends SdRecyclerViewItem<BusinessPhotoItem.ViewHolder> {

    /**
     * Holds a drawee view and a plain image view; this class loads only into business_photo.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder
    {
        public SimpleDraweeView draweeView;
        public ImageView business_photo;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            draweeView = itemView.findViewById(R.id.DraweeView);
            business_photo = itemView.findViewById(R.id.business_photo);

        }
    }
    private Context mContext;
    private final BusinessImageListServiceOutput mImage;
    /**
     * URL built at the last bind.
     */
    private String imageURL;
    /**
     * Request in flight, shared across binds of this item and cleared on success or failure.
     */
    private SDHttpImageService mImageService;

    public BusinessPhotoItem(Context context, BusinessImageListServiceOutput imageData)
    {
        mContext = context;
        mImage = imageData;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parentView)
    {
        View itemView = LayoutInflater.from(parentView.getContext()).inflate(getViewId(), parentView, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // The size is read at bind time, and the same values feed both the URL and the download
        // size.
        String getImageURL = mImage.generateImageURL(viewHolder.business_photo.getWidth(), viewHolder.business_photo.getHeight());
        imageURL = getImageURL;

        downloadImage(viewHolder.business_photo, getImageURL, viewHolder.business_photo.getWidth(), viewHolder.business_photo.getHeight());

    }

    @Override
    protected int getViewId() {
        return R.layout.item_business_photo;
    }

    private void downloadImage(ImageView business_photo, String imageURL, int imageWidth, int imageHeight)
    {
        if (mImageService != null)
        {

            mImageService.abort();
            mImageService = null;
        }

        // Each side is capped separately: a 1080×720 view requests 800×600, and a 400×300 view is
        // unchanged.
        int newWidth = imageWidth > 800 ? 800 : imageWidth;
        int newHeight = imageHeight > 600 ? 600 : imageHeight;

        mImageService = new SDHttpImageService(imageURL, newWidth, newHeight)
        {
            @Override
            public void onSuccess(Bitmap result)
            {
                mImageService = null;
                // Sets the bitmap on the ImageView captured when the request was made.
                business_photo.setImageBitmap(result);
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
}
