/*
 * Supplies a row that inflates the more-offers layout and exposes its nested RecyclerView through
 * the holder. Binding sets nothing on that list, so this cell gives it no adapter and no data.
 */
package evvero.mobile.modules.businessdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessMoreOffersCell extends SdRecyclerViewItem<BusinessMoreOffersCell.ViewHolder> {

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false)
        );
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder vh) {

    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_more_offers;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        /**
         * The inner list is found once per inflated row and is left as the layout defines it.
         */
        public RecyclerView recyclerViewOffer;

        public ViewHolder(View itemView) {
            super(itemView);
            recyclerViewOffer = itemView.findViewById(R.id.recycler_view_offer);
        }

    }
}
