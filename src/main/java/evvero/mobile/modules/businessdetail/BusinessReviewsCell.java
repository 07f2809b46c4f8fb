/*
 * A cell that shows a "read reviews" button labelled with the location's review count. Tapping the
 * button or its block opens the tips screen for that location. The count comes from a TipsService
 * request. Its onReceiveTotal callback stores the total and rebinds the most recently bound holder
 * through onPopulateViewHolder.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.tips.service.TipsService;
import evvero.mobile.modules.tips.service.TipsServiceInput;
import evvero.mobile.modules.tips.service.TipsServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class BusinessReviewsCell extends SdRecyclerViewItem<BusinessReviewsCell.ViewHolder> {

    // region Overrides
    public BusinessReviewsCell(Context context, LocationBusinessServiceOutput data) {
        mData = data;
        mContext = context;

        // A single listener built once and attached to both the button and the reviews block on
        // every bind.
        buttonMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDActivityHelper.startActivityTips(mContext, mData);
            }
        };

        // The download starts at construction, before any holder exists. A holder shows the total
        // that has arrived by then, and the one populated last is refreshed when the total
        // arrives; 0 hides the block.
        downloadReviews();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parentView) {
        View itemView = LayoutInflater.from(parentView.getContext()).inflate(getViewId(), parentView, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_reviews;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // Remembered so a total that arrives later can rebind this holder.
        mViewHolder = viewHolder;
        viewHolder.buttonMoreReviews.setOnClickListener(buttonMoreClickListener);
        viewHolder.layoutReviews.setOnClickListener(buttonMoreClickListener);

        // A total of 12 sets the button text from string_read_reviews with 12.
        if (this.totalReviews > 0) {
            viewHolder.layoutReviews.setVisibility(View.VISIBLE);

            viewHolder.buttonMoreReviews.setText(mContext.getString(R.string.string_read_reviews, this.totalReviews));
        } else {
            viewHolder.layoutReviews.setVisibility(View.GONE);
            // With zero reviews neither the reviews block nor the no-reviews block is shown.
            viewHolder.layoutNoReviews.setVisibility(View.GONE);
        }

    }
    // endregion

    // region Members
    private LocationBusinessServiceOutput mData;
    private Context mContext;
    /**
     * Request in flight; cleared on success or failure, and left as it is on abort.
     */
    private TipsService mTipsService;
    /**
     * Zero until onReceiveTotal delivers the count.
     */
    private long totalReviews;
    private ViewHolder mViewHolder;
    private View.OnClickListener buttonMoreClickListener;
    // endregion

    // region View Holder

    /**
     * Defines the UI Widgets of an item
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public LinearLayout layoutReviews, layoutNoReviews;
        public Button buttonMoreReviews;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutReviews = itemView.findViewById(R.id.layout_reviews);
            layoutNoReviews = itemView.findViewById(R.id.layout_no_reviews);
            buttonMoreReviews = itemView.findViewById(R.id.button_more_reviews);
        }
    }
    // endregion

    // region Download Reviews
    private void downloadReviews() {
        if (mTipsService != null) {
            mTipsService.abort();
            mTipsService = null;
        }

        TipsServiceInput input = new TipsServiceInput(mData.countryCode, 2, mData.companyID + "_" + mData.locationID, 0, 1);
        mTipsService = new TipsService(input) {

            @Override
            public void onSuccess(SDHttpServiceOutput<TipsServiceOutput> output) {
                // Success only clears the reference; the count reaches the cell through
                // onReceiveTotal.
                mTipsService = null;
            }

            @Override
            public void onFailed(Exception ex) {
                SDLogger.printStackTrace(ex, "Tips Failed");
                mTipsService = null;
            }

            @Override
            public void onAborted(Exception ex) {
                SDLogger.info("Tips Aborted");
            }

            @Override
            public void onReceiveTotal(long total) {
                super.onReceiveTotal(total);
                totalReviews = total;
                // Before the first bind there is no holder, so the total just waits in the field
                // for that bind.
                if (mViewHolder != null) onPopulateViewHolder(mViewHolder);
            }

        };

        mTipsService.executeAsync();
    }
    // endregion
}
