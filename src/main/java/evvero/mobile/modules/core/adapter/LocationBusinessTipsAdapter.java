package evvero.mobile.modules.core.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import evvero.mobile.R;
import evvero.mobile.modules.core.LocationBusinessCellViewHolder;
import evvero.mobile.modules.core.LocationBusinessTipsServiceOutput;

/**
 * Business list whose rows also show the latest tip, with its writer's photo kept by the writer's
 * user id. A missing photo is reported through OnTipsPhotoNotFoundListener and comes back through
 * putImage.
 */
public class LocationBusinessTipsAdapter<T extends LocationBusinessTipsServiceOutput> extends LocationBusinessAdapter<T> {

    public interface OnTipsPhotoNotFoundListener {
        void onTipsPhotoNotFound(int position, int width, int height);
    }

    private static final int TIPS_PHOTO_DP = 36;

    private final int mTipsPhotoSize;
    private OnTipsPhotoNotFoundListener mOnTipsPhotoNotFoundListener;

    public LocationBusinessTipsAdapter(Context context) {
        super(context);
        mTipsPhotoSize = Math.round(TIPS_PHOTO_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTipsPhotoNotFoundListener(OnTipsPhotoNotFoundListener listener) {
        mOnTipsPhotoNotFoundListener = listener;
    }

    /** The user id of the tip shown in the row, or null. */
    public String tipsUserID(int position) {
        T item = getItem(position);
        return item == null ? null : item.tipsUserID;
    }

    /**
     * The address of the tip writer's photo. The records carry only the writer's id and no photo
     * address, so there is none, and the row keeps the default thumbnail.
     */
    public String generateUserPhotoURL(int position, int width, int height) {
        return null;
    }

    @Override
    public void plottingData(LocationBusinessCellViewHolder holder, T data, int position) {
        super.plottingData(holder, data, position);

        if (data.tipsText == null || data.tipsText.length() == 0)
            return;

        holder.tipsLayout.setVisibility(View.VISIBLE);
        holder.commentLabel.setText(data.tipsText);
        Bitmap photo = getImage(data.tipsUserID);
        if (photo != null) {
            holder.tipsPhoto.setImageBitmap(photo);
        } else {
            holder.tipsPhoto.setImageResource(R.drawable.facebook_thumb);
            if (mOnTipsPhotoNotFoundListener != null && data.tipsUserID != null)
                mOnTipsPhotoNotFoundListener.onTipsPhotoNotFound(position, mTipsPhotoSize, mTipsPhotoSize);
        }
    }
}
