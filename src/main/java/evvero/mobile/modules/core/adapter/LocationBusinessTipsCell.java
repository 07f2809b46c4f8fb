/*
 * A cell for a business location with tips: it fills its view holder through the base cell, then
 * hides the tips layout, and works out a tips photo size in pixels when built.
 */
package evvero.mobile.modules.core.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import evvero.mobile.R;
import evvero.mobile.modules.core.LocationBusinessTipsServiceOutput;

/**
 * Location business + tips
 */
class LocationBusinessTipsCell<T extends LocationBusinessTipsServiceOutput> extends LocationBusinessCell<T> {
    private static final int TIPS_PHOTO_PHONE_DP = 35;
    private static final int TIPS_PHOTO_TABLET_DP = 50;

    private int mTipsPhotoSize;

    LocationBusinessTipsCell(Context context, T data) {
        super(context, data);
        // Turns the dp size into pixels with the display density and rounds it; a phone at density
        // 2.0 gets 35 × 2 = 70 px.
        this.mTipsPhotoSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mContext.getResources().getBoolean(R.bool.isTablet) ? TIPS_PHOTO_TABLET_DP : TIPS_PHOTO_PHONE_DP,
                mContext.getResources().getDisplayMetrics()));
    }

    @Override
    protected void onPopulateViewHolder(LocationBusinessCell<T>.ViewHolder holder) {
        super.onPopulateViewHolder(holder);
        // Called after the base population, so the tips layout ends up hidden whatever the base
        // set.
        holder.tipsLayout.setVisibility(View.GONE);
    }
}
