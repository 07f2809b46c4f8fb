/*
 * A fixed heading row for a recycler list. The adapter calls createViewHolder to inflate the title
 * layout and look up its TextView once, and onPopulateViewHolder then writes the heading into that
 * TextView on each bind.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessInTitleCell extends SdRecyclerViewItem<BusinessInTitleCell.ViewHolder> {
    BusinessInTitleCell() {

    }

    @Override
    protected int getViewId() {
        return R.layout.cell_businessintitle;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // The heading is a literal, not a constructor argument, so every instance of this cell
        // shows the same text.
        holder.businessTitle.setText("Businesses in This Building");
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        private TextView businessTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            businessTitle = itemView.findViewById(R.id.businessTitle);
        }
    }
}
