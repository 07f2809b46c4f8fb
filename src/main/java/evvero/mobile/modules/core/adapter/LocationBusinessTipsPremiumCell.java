/*
 * Restyles a single business-tips item after the parent populates its view holder, using the same
 * test as the adapter: the item must have both an offer and a thumbnail. Premium items get a
 * square icon button and the offer label. Other items get the plain background, and their call and
 * WhatsApp buttons appear only when the matching field is present. Even then, the static
 * BusinessListingCell.hideCallButton flag can hide both buttons for every cell at once. Unlike the
 * adapter, this class leaves the icon size of plain items as the parent set it.
 */
package evvero.mobile.modules.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import evvero.mobile.R;
import evvero.mobile.modules.businesslisting.BusinessListingCell;
import evvero.mobile.modules.core.LocationBusinessTipsServiceOutput;

public class LocationBusinessTipsPremiumCell <T extends LocationBusinessTipsServiceOutput> extends LocationBusinessTipsCell<T> {

    public LocationBusinessTipsPremiumCell(Context context, T data){
        super(context, data);
    }

    @Override
    protected void onPopulateViewHolder(LocationBusinessCell<T>.ViewHolder viewHolder) {
        // mData is inherited from the parent class, which receives it in the constructor, and the
        // overrides below run after the parent's own population.
        super.onPopulateViewHolder(viewHolder);

        if (mData.offer != null && mData.offerThumbnailImage != null) {
            viewHolder.background.setBackgroundResource(R.drawable.selector_color_cell_location_business_premium_layout);

            ViewGroup.LayoutParams paramsIcon = viewHolder.iconButton.getLayoutParams();
            // Makes the icon button square; requestLayout applies the edited LayoutParams.
            paramsIcon.height = paramsIcon.width;
            viewHolder.iconButton.requestLayout();

            viewHolder.callButton.setVisibility(View.GONE);
            viewHolder.gotoOfferLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.gotoOfferLabel.setVisibility(View.GONE);
            viewHolder.background.setBackgroundResource(R.drawable.selector_color_cell_location_business_layout);
            viewHolder.thumbupLayout.setVisibility(View.GONE);
            if (mData.phoneNumber != null) {
                // The flag is static, so it hides this button on every cell that is populated
                // while it is set, even when a phone number exists.
                if (BusinessListingCell.hideCallButton){
                    viewHolder.callButton.setVisibility(View.GONE);
                }
                else {
                    viewHolder.callButton.setVisibility(View.VISIBLE);
                }

            } else {
                viewHolder.callButton.setVisibility(View.GONE);
            }

            // A non-null whatsapp field makes the button eligible, but the same hideCallButton
            // flag overrides it, so the call and WhatsApp buttons are always hidden together.
            if (mData.whatsapp != null) {
                if (BusinessListingCell.hideCallButton){
                    viewHolder.whatsappButton.setVisibility(View.GONE);
                }
                else {
                    viewHolder.whatsappButton.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.whatsappButton.setVisibility(View.GONE);
            }
        }
    }
}
