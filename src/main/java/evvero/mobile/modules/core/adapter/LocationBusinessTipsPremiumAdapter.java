/*
 * Restyles each business-tips row after the parent adapter has bound it, based on whether the item
 * has both an offer and an offer thumbnail. Rows with both get the premium background, a square
 * icon and the go-to-offer label in place of the call button. Other rows get the plain background
 * and a shorter icon, and show the call button only when a phone number exists. The ticket button
 * is hidden in both cases.
 */
package evvero.mobile.modules.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import evvero.mobile.R;
import evvero.mobile.modules.core.LocationBusinessCellViewHolder;
import evvero.mobile.modules.core.LocationBusinessTipsServiceOutput;

public class LocationBusinessTipsPremiumAdapter<T extends LocationBusinessTipsServiceOutput> extends LocationBusinessTipsAdapter<T> {

    public Context context;

    public LocationBusinessTipsPremiumAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void plottingData(final LocationBusinessCellViewHolder holder, final T contentData, int position) {
        // The parent binds first so that the visibility and size changes below are applied last.
        super.plottingData(holder, contentData, position);

        // Both fields must be non-null, so an offer without a thumbnail is styled as a plain row.
        if (contentData.offer != null && contentData.offerThumbnailImage != null) {
            holder.background.setBackgroundResource(R.drawable.selector_color_cell_location_business_premium_layout);

            ViewGroup.LayoutParams paramsIcon = holder.icon.getLayoutParams();
            // Changing the LayoutParams fields in place does not re-measure the view, so
            // requestLayout is needed for the new height to show.
            paramsIcon.height = paramsIcon.width;
            holder.icon.requestLayout();

            holder.callButton.setVisibility(View.GONE);
            holder.gotoOfferLabel.setVisibility(View.VISIBLE);
        } else {
            ViewGroup.LayoutParams paramsIcon = holder.icon.getLayoutParams();
            // Integer arithmetic scales the height to 80/108 of the width: a width of 216 gives
            // 160, and a width of 100 gives 74 after truncation.
            paramsIcon.height = paramsIcon.width * 80 / 108;
            holder.icon.requestLayout();

            // The offer label is set in both branches because a recycled holder may still carry
            // the state of the row it showed before.
            holder.gotoOfferLabel.setVisibility(View.GONE);
            holder.background.setBackgroundResource(R.drawable.selector_color_cell_location_business_layout);
            holder.thumbupLayout.setVisibility(View.GONE);
            if (contentData.phoneNumber != null) {
                holder.callButton.setVisibility(View.VISIBLE);
            } else {
                holder.callButton.setVisibility(View.GONE);
            }
        }

        holder.ticketButton.setVisibility(View.GONE);
    }
}
