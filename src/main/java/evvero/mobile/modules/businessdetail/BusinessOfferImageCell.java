/*
 * Shows one offer image in a recycler row: the image is downloaded from a link with
 * SDHttpImageService and set as a bitmap, and taps on the row layout are forwarded to a Listener.
 * Each bind attaches the click listener and starts a fresh download. The cell keeps its current
 * request in mImageService, and the holder keeps the request whose result it expects in
 * imageService. The success callback sets the bitmap only while it is still the holder's request,
 * so when a recycled holder is rebound the older download is either aborted or ignored.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.service.SDHttpImageService;

public class BusinessOfferImageCell extends SdRecyclerViewItem<BusinessOfferImageCell.ViewHolder> {

    /**
     * Callback for taps on the image layout; it may be null, and then taps do nothing.
     */
    public interface Listener {
        void onMainLayoutClicked();
    }

    private Context context;
    private String imageLink;
    private View.OnClickListener onClickListener;
    /**
     * The request started by this cell's latest bind, cleared to null once it succeeds or fails.
     */
    private SDHttpImageService mImageService;

    public BusinessOfferImageCell(Context context, String imageLink, Listener callback) {
        super();
        this.context = context;
        this.imageLink = imageLink;

        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onMainLayoutClicked();
                }
            }

        };
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false)
        );
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder vh) {
        vh.layoutOfferImage.setOnClickListener(onClickListener);
        downloadImage(vh, imageLink);

    }

    private void downloadImage(final ViewHolder holder, String url) {
        // Any request still running for this cell or this holder is aborted first, so after a
        // rebind only the newest download sets the bitmap.
        if (mImageService != null) {
            mImageService.abort();
            mImageService = null;
        }
        if (holder.imageService != null) {
            holder.imageService.abort();
            holder.imageService = null;
        }
        // Requests the image with 640 and 480 as the size arguments to the service.
        mImageService = new SDHttpImageService(url, 640, 480) {
            @Override
            public void onSuccess(Bitmap bitmap) {
                mImageService = null;
                // A holder that was rebound after this request started no longer points at it, so
                // the stale bitmap is dropped.
                if (holder.imageService != this) {
                    return;
                }
                holder.imageService = null;
                holder.imageViewOffer2.setImageBitmap(bitmap);
                // The height becomes the screen width in pixels minus UIHelper.toPixel(40).
                holder.imageViewOffer2.getLayoutParams().height = (int) (UIHelper.getScreenDimension().widthPixels - UIHelper.toPixel(40));
            }

            @Override
            public void onFailed(Exception e) {
                mImageService = null;
                // Clears the holder's slot only if it still holds this request, so a newer
                // download for the holder stays tracked.
                if (holder.imageService == this) {
                    holder.imageService = null;
                }
            }

            @Override
            public void onAborted(Exception e) {

            }
        };
        // The holder is pointed at the request before executeAsync, so any callback that arrives
        // finds the match that onSuccess checks.
        holder.imageService = mImageService;
        mImageService.executeAsync();
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_offer_image;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public SimpleDraweeView imageViewOffer;
        public RelativeLayout layoutOfferImage;
        public ImageView imageViewOffer2;
        public ProgressBar progressIndicator;
        /**
         * Package-private slot that ties the holder to the download whose bitmap it should show.
         */
        SDHttpImageService imageService;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewOffer = (SimpleDraweeView) itemView.findViewById(R.id.image_offer);
            imageViewOffer2 = (ImageView) itemView.findViewById(R.id.image_offer_v2);
            progressIndicator = (ProgressBar) itemView.findViewById(R.id.progress_indicator_offer_image);
            layoutOfferImage = (RelativeLayout) itemView.findViewById(R.id.layout_offer_image);
        }

    }
}
