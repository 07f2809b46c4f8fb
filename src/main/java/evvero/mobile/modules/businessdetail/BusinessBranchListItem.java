/*
 * Shows one row of a business's branch list: its number, a shortened address and an offer marker.
 * Tapping the row opens the branch list activity for this branch. The number is given by whoever
 * creates the row.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.businessdetail.service.BusinessBranchServiceOutput;

public class BusinessBranchListItem extends SdRecyclerViewItem<BusinessBranchListItem.ViewHolder> {

    private final Context context;
    private final BusinessBranchServiceOutput item;
    /**
     * The number shown before the address. It comes from the caller's counter and is not checked
     * here.
     */
    private final int branchNumber;

    public BusinessBranchListItem(Context context, BusinessBranchServiceOutput item, int counter) {

        this.context = context;
        this.item = item;
        this.branchNumber = counter;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected int getViewId() {

        return R.layout.cell_business_branch;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

        // A new listener is set on each bind. It captures this row's branch, so a reused holder
        // opens the branch it is showing now.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SDActivityHelper.startActivityBranchList(context, item);
            }
        });

        String editedAddress = "";
        if (item.address != null && item.address.length() > 0) {

            // Drops the last seven characters of the address. For example, a 20-character address
            // keeps its first 13. An address of 1 to 7 characters, null or empty leaves the text blank.
            editedAddress = item.address.substring(0, Math.max(0, item.address.length() - 7));
        }

        // The number and address are always joined with ". ". For example, branch 3 with an
        // address that shortens to "10 Main St" shows "3. 10 Main St". A blank address still shows
        // "3. ".
        holder.textViewDetail.setText(branchNumber + ". " + editedAddress);

        // The indicator is shown for branches with an offer and hidden otherwise.
        if (item.isOfferAvailable)
            holder.imageViewIndicator.setVisibility(View.VISIBLE);
        else
            holder.imageViewIndicator.setVisibility(View.GONE);
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public RelativeLayout mainLayout;
        public ImageView imageViewIndicator;
        public TextView textViewDetail;

        public ViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.BackgroundLayout);
            imageViewIndicator = itemView.findViewById(R.id.imageView_indicator);
            textViewDetail = itemView.findViewById(R.id.textView_detail);
        }
    }

}
