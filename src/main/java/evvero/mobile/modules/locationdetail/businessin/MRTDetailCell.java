/*
 * Shows one MRT exit or entrance as a row with its place name and an address line. A tap on the
 * text block or on the arrow is turned into a request to show that place. The tap copies the row's
 * IDs, coordinates, address and category into the parent location's LocationBusinessServiceOutput
 * and hands that same object to MRTDetailCallback, so the receiver sees the parent's data
 * overwritten with this row's values.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.MRTServiceOutput;

public class MRTDetailCell extends SdRecyclerViewItem<MRTDetailCell.ViewHolder> {

    /**
     * The exit or entrance that this row shows.
     */
    private MRTServiceOutput mData;
    /**
     * The parent cell's location object, shared with the other rows and changed in place by
     * openMap.
     */
    private LocationBusinessServiceOutput locationBusinessServiceOutput;
    private MRTDetailCallback callback;

    public MRTDetailCell(final MRTServiceOutput data,
                         final LocationBusinessServiceOutput businessServiceOutput,
                         final MRTDetailCallback callback) {
        this.mData = data;
        this.locationBusinessServiceOutput = businessServiceOutput;
        this.callback = callback;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {

        // Joined with single spaces, so block "10", street "Main St" and postal "123456" give "10
        // Main St 123456". A null field shows as the text "null".
        final String address = mData.block + " " + mData.streetname + " " + mData.postal;
        holder.textview_mrt_detail.setText(mData.place_name);
        holder.textview_mrt_address.setText(address);

        // A fixed quarter turn; this row has no open state, so the arrow never changes.
        holder.buttonLayout.setRotation(-90f);

        holder.textview_detail_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the text block and the arrow call openMap with the same arguments, so they
                // act alike.
                openMap(address, mData.place_name, locationBusinessServiceOutput.countryCode);
            }
        });

        holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(address, mData.place_name, locationBusinessServiceOutput.countryCode);
            }
        });

    }

    /**
     * The order counts: this row's populateData runs before its fields are read, the hashData
     * entries are written before the location's populateData, and venue and coordinates are set
     * after it, so those three keep this row's values.
     */
    private void openMap(String address, String venue, String country) {

        mData.populateData();

        // These puts overwrite the keys left by any earlier tap on another row, because every row
        // writes into the same map.
        locationBusinessServiceOutput.hashData.put("lid", mData.lid);
        locationBusinessServiceOutput.hashData.put("pid", mData.pid);
        locationBusinessServiceOutput.hashData.put("aid", mData.aid);
        locationBusinessServiceOutput.hashData.put("x", mData.x);
        locationBusinessServiceOutput.hashData.put("y", mData.y);
        locationBusinessServiceOutput.hashData.put("a", address);
        locationBusinessServiceOutput.hashData.put("v", venue);
        locationBusinessServiceOutput.hashData.put("country", country);
        locationBusinessServiceOutput.hashData.put("cat", mData.category_id);
        locationBusinessServiceOutput.populateData();

        locationBusinessServiceOutput.venue = venue;
        locationBusinessServiceOutput.longitude = mData.longitude;
        locationBusinessServiceOutput.latitude = mData.latitude;
        // The callback gets the shared object itself, not a separate one for this row.
        callback.onMRTDetailClick(locationBusinessServiceOutput);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup viewGroup) {
        // Inflated with attachToRoot false, leaving the RecyclerView to add the view itself.
        return new ViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                .inflate(getViewId(), viewGroup, false));
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public RelativeLayout buttonLayout;
        public LinearLayout textview_detail_layout;
        public TextView textview_mrt_detail, textview_mrt_address;

        public ViewHolder(View viewItem) {
            super(viewItem);
            buttonLayout = (RelativeLayout) viewItem.findViewById(R.id.button);
            textview_detail_layout = (LinearLayout) viewItem.findViewById(R.id.textview_detail_layout);
            textview_mrt_detail = (TextView) viewItem.findViewById(R.id.textview_mrt_detail);
            textview_mrt_address = (TextView) viewItem.findViewById(R.id.textview_mrt_address);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_mrt_detail;
    }

    /**
     * Implemented by MRTCellExpandable, which passes the object on through its own callback.
     */
    interface MRTDetailCallback {
        void onMRTDetailClick(LocationBusinessServiceOutput businessOutput);
    }
}
