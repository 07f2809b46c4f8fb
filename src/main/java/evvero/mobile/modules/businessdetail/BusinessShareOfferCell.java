/*
 * A list cell that inflates the share-offer layout and exposes its button. This class attaches no
 * click handler, and binding does nothing.
 */
package evvero.mobile.modules.businessdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessShareOfferCell extends SdRecyclerViewItem<BusinessShareOfferCell.ViewHolder> {

    // region Overrides
    @Override
    public ViewHolder createViewHolder(ViewGroup parentView) {
        View itemView = LayoutInflater.from(parentView.getContext()).inflate(getViewId(), parentView, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_share_offer;
    }

    /**
     * Empty; the cell has no data to bind.
     */
    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {

    }
    // endregion

    // region View Holder
    /**
     * Defines the UI Widgets of an item
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        /**
         * Public so code holding the holder can attach behaviour to the button.
         */
        public Button buttonShareOffer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            buttonShareOffer = itemView.findViewById(R.id.buttonShareOffer);
        }
    }
    // endregion
}
