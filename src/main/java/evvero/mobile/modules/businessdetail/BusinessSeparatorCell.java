/*
 * A list cell that only inflates the separator layout; it carries no data, and binding does
 * nothing.
 */
package evvero.mobile.modules.businessdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessSeparatorCell extends SdRecyclerViewItem<BusinessSeparatorCell.ViewHolder> {

    // region Overrides
    @Override
    public ViewHolder createViewHolder(ViewGroup parentView) {
        View itemView = LayoutInflater.from(parentView.getContext()).inflate(getViewId(), parentView, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_separator_cell;
    }

    /**
     * Empty because the separator has nothing to bind.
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
         * Public so code holding the holder can reach the view; this class never changes it.
         */
        public View separatorView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            separatorView = itemView.findViewById(R.id.separator_view);
        }
    }
    // endregion
}
