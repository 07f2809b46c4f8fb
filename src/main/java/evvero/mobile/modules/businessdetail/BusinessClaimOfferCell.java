/*
 * Supplies a recycler row built from the claim-offer layout. The holder looks up a title view and
 * a description view, but onPopulateViewHolder sets neither, so both show whatever text the layout
 * gives them.
 */
package evvero.mobile.modules.businessdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessClaimOfferCell extends SdRecyclerViewItem<BusinessClaimOfferCell.ViewHolder> {

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getViewId(), parent, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_claim_offer;
    }

    /**
     * Inner (non-static) class, so each holder keeps a reference to the cell that created it.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public TextView textViewTitle;
        public TextView textViewDescription;

        public ViewHolder(View view) {
            super(view);

            // The casts assume the layout defines these ids as TextView instances; an id the
            // layout lacks leaves the field null.
            textViewTitle = (TextView) view.findViewById(R.id.textView_claim_offer_now_title);
            textViewDescription = (TextView) view.findViewById(R.id.textView_claim_offer_now_description);
        }
    }


}
