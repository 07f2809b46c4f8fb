/*
 * A row type with no data and no bound views: getViewId returns 0 and onPopulateViewHolder does
 * nothing.
 */
package evvero.mobile.modules.businessdetail;

import android.view.View;

import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessOfferAboutCell extends SdRecyclerViewItem<BusinessOfferAboutCell.ViewHolder> {


    public BusinessOfferAboutCell() {
    }

    @Override
    protected int getViewId() {
        return 0;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder vh) {

    }

    /**
     * Wraps only the item view passed to the base holder.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
