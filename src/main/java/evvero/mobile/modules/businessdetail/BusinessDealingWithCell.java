/*
 * Shows a grid of dealing-with entries for one business location inside a parent recycler list.
 * The download callback fills the grid adapter, sets two visibility flags and asks the parent
 * adapter to rebind, and binding then reads those flags. On phones, more than four results show as
 * four entries plus a show-more button, which swaps in the full list and rebinds again. A tap on a
 * grid entry opens a dealing-with screen for that entry.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.ui.ExpandableHeightGridView;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.businessdetail.service.DealingWithService;
import evvero.mobile.modules.businessdetail.service.DealingWithServiceInput;
import evvero.mobile.modules.businessdetail.service.DealingWithServiceOutput;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

/**
 * Cell showing a grid of dealing-with entries for one business location. The download starts in
 * the constructor, and the cell stays hidden until a non-empty result arrives.
 */
public class BusinessDealingWithCell extends SdRecyclerViewItem<BusinessDealingWithCell.ViewHolder> {
    /**
     * Used for the tablet resource lookup and to start the detail screen when a grid entry is
     * tapped.
     */
    private final Context mContext;
    private final View.OnClickListener buttonShowMoreClickListener;
    private final View.OnTouchListener dealingWithTouchListener;
    /**
     * Location whose country code, company ID and location ID make up the download request.
     */
    private final LocationBusinessServiceOutput mData;

    /**
     * Full downloaded list; until show more is pressed, the grid adapter may hold only its first
     * four entries.
     */
    private ArrayList<DealingWithServiceOutput> mDealingWithList = new ArrayList<>();
    private DealingWithAdapter mDealingWithAdapter;
    /**
     * Holds the running request and is set back to null after success or failure;
     * downloadDealingWith aborts any request still held here before starting a new one.
     */
    private DealingWithService mDealingWithService;

    private boolean isMainLayoutVisible = false;
    private boolean isButtonShowMoreVisible = false;

    public BusinessDealingWithCell(Context context, LocationBusinessServiceOutput data, final SdRecyclerViewAdapter parentAdapter) {
        mContext = context;
        mData = data;

        buttonShowMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isButtonShowMoreVisible = false;

                // Clearing first keeps the four entries already shown from appearing twice when
                // the full list is added.
                mDealingWithAdapter.clear();
                mDealingWithAdapter.add(mDealingWithList);
                mDealingWithAdapter.notifyDataSetChanged();

                // Rebinding through the parent adapter makes onPopulateViewHolder hide the button,
                // because the flag is now false.
                parentAdapter.notifyDataSetChanged();
            }
        };
        DealingWithAdapter.OnDealingWithClickedListener dealingWithClickedListener =
                new DealingWithAdapter.OnDealingWithClickedListener() {
            @Override
            public void onClicked(DealingWithServiceOutput data, int position) {
                SDActivityHelper.startActivityDealingWith(mContext, data);
            }
        };
        // Returning true for ACTION_MOVE keeps move events from reaching the grid's own touch
        // handling, so the grid does not scroll itself; every other action returns false, so taps
        // still reach the entries.
        dealingWithTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        // Created once and kept for the life of the cell, so every holder bound later gets the
        // same adapter and its current contents.
        mDealingWithAdapter = new DealingWithAdapter(mContext);
        mDealingWithAdapter.setOnDealingWithClickedListener(dealingWithClickedListener);

        downloadDealingWith(parentAdapter);
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public LinearLayout layoutDealingWith;
        public ExpandableHeightGridView gridDealingWith;
        public TextView buttonShowMore;

        public ViewHolder(View view) {
            super(view);

            layoutDealingWith = (LinearLayout) view.findViewById(R.id.layout_dealing_with);
            gridDealingWith = (ExpandableHeightGridView) view.findViewById(R.id.grid_dealing_with);
            buttonShowMore = (TextView) view.findViewById(R.id.button_show_more_dealing);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getViewId(), parent, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // The adapter and listeners are attached again on every bind, because the holder view may
        // differ from the one bound before.
        holder.gridDealingWith.setExpanded(true);
        holder.gridDealingWith.setAdapter(mDealingWithAdapter);
        holder.gridDealingWith.setOnTouchListener(dealingWithTouchListener);
        holder.buttonShowMore.setOnClickListener(buttonShowMoreClickListener);

        // Both flags are set only by the download callback, which then rebinds the list.
        if (isMainLayoutVisible) {
            holder.layoutDealingWith.setVisibility(View.VISIBLE);
        } else {
            holder.layoutDealingWith.setVisibility(View.GONE);
        }

        if (isButtonShowMoreVisible) {
            holder.buttonShowMore.setVisibility(View.VISIBLE);
        } else {
            holder.buttonShowMore.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_dealing_with;
    }

    private void downloadDealingWith(final SdRecyclerViewAdapter parentAdapter) {
        // Aborting a request still in flight stops two callbacks from both adding entries to the
        // same adapter.
        if (mDealingWithService != null) {
            mDealingWithService.abort();
            mDealingWithService = null;
        }

        evvero.mobile.modules.businessdetail.service.DealingWithServiceInput input = new DealingWithServiceInput(
                mData.countryCode,
                mData.companyID,
                mData.locationID
        );

        mDealingWithService = new DealingWithService(input) {
            @Override
            public void onSuccess(SDHttpServiceOutput<DealingWithServiceOutput> output) {
                mDealingWithService = null;
                // The server's childs list replaces the stored list; it is not merged with earlier
                // results.
                mDealingWithList = output.childs;

                int count = mDealingWithList.size();
                // With zero results, both flags stay false and the parent is not rebound, so the
                // cell remains hidden.
                if (count > 0) {
                    // For example, 7 results on a phone (isTablet false) put entries 0 to 3 in the
                    // grid and show the button. On a tablet, or with 4 or fewer results, every
                    // entry goes in at once.
                    if (count > 4 && !mContext.getResources().getBoolean(R.bool.isTablet)) {
                        isButtonShowMoreVisible = true;
                        mDealingWithAdapter.add(mDealingWithList.subList(0, 4));
                    } else {
                        mDealingWithAdapter.add(mDealingWithList);
                    }

                    isMainLayoutVisible = true;
                    // Rebinding the parent makes onPopulateViewHolder read the flags that were
                    // just set.
                    parentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(Exception e) {
                SDLogger.printStackTrace(e, "Dealing With Failed");
                // After a failure the cell stays hidden, and nothing here retries the download.
                mDealingWithService = null;
            }

            @Override
            public void onAborted(Exception e) {
                SDLogger.info("Dealing With Aborted");
            }
        };

        mDealingWithService.executeAsync();
    }
}
