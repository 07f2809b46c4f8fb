/*
 * A static placeholder row: createViewHolder inflates the no-reviews layout and
 * onPopulateViewHolder leaves it exactly as inflated. The row carries no data, so every instance
 * looks the same.
 */
package evvero.mobile.modules.businessdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessNoReviewsCell extends SdRecyclerViewItem<BusinessNoReviewsCell.ViewHolder> {
    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false)
        );
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_no_reviews;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder vh) {
    }

    /**
     * Keeps only the base holder's reference to the item view; no child views are looked up.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
