/*
 * Shows up to five of a business's branches in a nested list, with a title that counts branch
 * offers and a button to see all branches. The constructor starts the download right away. Its
 * success handler fills the nested adapter and sets the text fields and the visibility flag that
 * onPopulateViewHolder reads. A callback set with setCallback is told the branch count, but only
 * when there is more than one branch.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.businessdetail.service.BusinessBranchService;
import evvero.mobile.modules.businessdetail.service.BusinessBranchServiceInput;
import evvero.mobile.modules.businessdetail.service.BusinessBranchServiceOutput;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class BusinessBranchesCell extends SdRecyclerViewItem<BusinessBranchesCell.ViewHolder> {

    private final LocationBusinessServiceOutput mData;
    private Context mContext;

    private BusinessBranchService mBusinessBranchService;
    private SdRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * Built once in the constructor and set on each bound button, so every tap opens the branch
     * list for this business.
     */
    private final View.OnClickListener buttonBranchClickListener;

    private String offerAvailableText = "";
    private String buttonBranchText = "";
    /**
     * Stays false until a download returns more than one branch. Until then, each bind hides the
     * layout.
     */
    private boolean isMainLayoutVisible = false;

    private Callback callback;

    public BusinessBranchesCell(Context context, LocationBusinessServiceOutput data) {

        mData = data;
        mContext = context;

        buttonBranchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SDActivityHelper.startActivityBranchList(mContext, mData);

            }
        };

        mRecyclerViewAdapter = new SdRecyclerViewAdapter();

        // The download starts as soon as the cell is built. A callback set later is told the count
        // only if it is set before the success handler runs.
        downloadBranches();
    }

    public void setCallback(Callback callback) {

        this.callback = callback;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected int getViewId() {

        return R.layout.cell_business_our_branches;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

        // The holder gets this cell's own nested adapter, so rows added by the download show up in
        // any holder bound to this cell.
        holder.recyclerViewBranches.setAdapter(mRecyclerViewAdapter);
        holder.buttonBranch.setOnClickListener(buttonBranchClickListener);

        if (isMainLayoutVisible) {

            holder.layoutBranches.setVisibility(View.VISIBLE);
            holder.branchTitle.setText(offerAvailableText);
            holder.buttonBranch.setText(buttonBranchText);
        }
        else {

            holder.layoutBranches.setVisibility(View.GONE);
        }
    }

    public void downloadBranches() {

        // The two zeros and the promo id are passed as given. Only the country code and the
        // company id come from the business as well.
        BusinessBranchServiceInput input = new BusinessBranchServiceInput(mData.countryCode, mData.companyID, 0, 0, mData.promoId);
        mBusinessBranchService = new BusinessBranchService(input) {

            @Override
            public void onSuccess(SDHttpServiceOutput<BusinessBranchServiceOutput> output) {

                // The reference is dropped on success and on failure, but not when the call is
                // aborted.
                mBusinessBranchService = null;

                int branchSize = output.childs.size();

                // Zero or one branch changes nothing, so the cell stays hidden and the callback is
                // not called.
                if (branchSize > 1) {

                    if (callback != null)
                        callback.onFinishDownload(branchSize);

                    int counter = 1;
                    int offer_available = 0;
                    // The count on the button is the total number of branches, not the five
                    // listed. For example, 8 branches gives "See all 8 branches".
                    buttonBranchText = "See all " + branchSize + " branches";
                    isMainLayoutVisible = true;

                    // Only the first five branches are listed
                    for (BusinessBranchServiceOutput branch : output.childs) {

                        if (branch.isOfferAvailable)
                            offer_available = offer_available + 1;

                        // The counter stops rising at 6, so later branches are skipped for the
                        // list. They are still counted for offers above.
                        if (counter <= 5) {

                            BusinessBranchListItem businessBranchListItem = new BusinessBranchListItem(mContext, branch, counter);
                            mRecyclerViewAdapter.add(businessBranchListItem);
                            counter++;
                        }
                    }

                    // Offers are counted over all branches. For example, 8 branches with 3 offers
                    // give "Offer available at 3 Branches", with 1 the singular text, and with 0
                    // just "Branches".
                    if (offer_available > 1) {

                        offerAvailableText = "Offer available at " + offer_available + " Branches";
                    }
                    else if (offer_available == 1) {

                        offerAvailableText = "Offer available at 1 Branch";
                    }
                    else {

                        offerAvailableText = "Branches";
                    }

                    // Only the nested list is told that its data changed. The title, the button
                    // text and the visibility reach the screen on the next bind.
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailed(Exception ex) {

                // On failure the flag stays false, so the cell stays hidden.
                SDLogger.printStackTrace(ex, "Business Branch Failed");
                mBusinessBranchService = null;
            }

            @Override
            public void onAborted(Exception ex) {
                SDLogger.info("Business Branch Aborted");
            }

        };
        mBusinessBranchService.executeAsync();
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public LinearLayout layoutBranches;
        public TextView branchTitle;
        public RecyclerView recyclerViewBranches;
        public Button buttonBranch;

        public ViewHolder(View itemView) {
            super(itemView);

            layoutBranches = itemView.findViewById(R.id.layout_branches);
            branchTitle = itemView.findViewById(R.id.textView_branch_title);
            recyclerViewBranches = itemView.findViewById(R.id.recycler_view_branches);
            buttonBranch = itemView.findViewById(R.id.button_branch);


            recyclerViewBranches.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }
    }

    interface Callback {

        /**
         * Gets the total number of branches from the success handler, and only when there are two
         * or more.
         */
        void onFinishDownload(int branchSize);
    }

}
