/*
 * Supplies a fixed recycler row: it inflates the call-offer layout into a holder and binds
 * nothing, so every row looks exactly as its layout file defines it.
 */
package evvero.mobile.modules.businessdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessCallOfferCell extends SdRecyclerViewItem<BusinessCallOfferCell.ViewHolder> {

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // Inflates with attachToRoot false because the recycler view adds the row to the parent
        // itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getViewId(), parent, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_call_offer;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
