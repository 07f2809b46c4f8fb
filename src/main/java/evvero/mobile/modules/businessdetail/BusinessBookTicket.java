/*
 * Shows a booking button for a business and picks its label and action from the branch id and URL.
 * The two-argument constructor leaves the branch id at 0 and the URL null, so it always gets the
 * "Book Now" path. The four-argument form can lead to "Reserve Now" or to a hidden button. The
 * title text is hidden when each holder is created.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

public class BusinessBookTicket extends SdRecyclerViewItem<BusinessBookTicket.ViewHolder> {

    private Context mContext;
    private LocationBusinessServiceOutput mData;

    /**
     * Stays 0 unless the four-argument constructor sets it, and 0 sends the bind to the "Book Now"
     * branch.
     */
    private int mBranchID = 0;
    private String mURL = null;


    BusinessBookTicket(Context context, LocationBusinessServiceOutput data) {

        mContext = context;
        mData = data;

    }

    /**
     * A positive branch id with a non-null URL gives "Reserve Now", which opens that URL.
     */
    BusinessBookTicket(Context context, LocationBusinessServiceOutput data, int branch_id, String url) {

        mContext = context;
        mData = data;
        mBranchID = branch_id;
        mURL = url;

    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected int getViewId() {

        return R.layout.cell_business_book_ticket;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {


        // Needs both a positive branch id and a URL. For example, branch 12 with a URL reserves,
        // while branch 12 with a null URL falls through to the hidden case.
        if(mBranchID > 0 && mURL != null) {
            holder.ButtonTicket.setText("Reserve Now");
            holder.ButtonTicket.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The listener reads mURL and mData.companyID when it is tapped, not when it
                    // is set.
                    SDActivityHelper.startActivityWebViewChope(mContext, mURL, "chope", mData.companyID);
                }
            });
        }
        else if(mBranchID < 1) {

            // A branch id of 0 or less, negative ones included, gets "Book Now", which opens the
            // web view from the business data rather than from a URL.
            holder.ButtonTicket.setText("Book Now");
            holder.ButtonTicket.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SDActivityHelper.startActivityWebView(mContext, mData, "klook", mData.companyID);
                }
            });

        }
        else {
            // Reached only when the branch id is positive but the URL is null.
            holder.ButtonTicket.setVisibility(View.GONE);
        }

    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public Button ButtonTicket;
        public TextView textView_book_ticket_title;

        public ViewHolder(View itemView) {
            super(itemView);

            ButtonTicket = itemView.findViewById(R.id.ButtonTicket);
            textView_book_ticket_title = itemView.findViewById(R.id.textView_book_ticket_title);

            //Do not show title
            textView_book_ticket_title.setVisibility(View.GONE);
        }
    }
}
