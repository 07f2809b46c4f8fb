/*
 * A single rate row for the ERP list: the time-rate constructor stores one slot, and binding
 * writes that slot's start and end time as a range and its amount after a dollar sign.
 */
package evvero.mobile.modules.locationdetail.erp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.locationdetail.erp.service.ERPTimeRateInfo;
import evvero.mobile.modules.locationdetail.erp.service.ERPVehicleInfo;

public class ErpDetailItem extends SdRecyclerViewItem<ErpDetailItem.ViewHolder> {

    /**
     * Same day codes as ErpDetailCell; here they are only stored, by the vehicle constructor.
     */
    public static final int DAY_WEEKDAYS = 0;
    public static final int DAY_SATURDAY = 1;

    private ERPTimeRateInfo mTimeRateInfo;
    private ERPVehicleInfo mErpVehicleInfo;
    private int mDay;
    private int position;

    public ErpDetailItem(ERPVehicleInfo vehicleInfo, int day, int position) {
        mErpVehicleInfo = vehicleInfo;
        mDay = day;
        this.position = position;
    }

    public ErpDetailItem(ERPTimeRateInfo timeRateInfo) {
        mTimeRateInfo = timeRateInfo;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        View cellview = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);
        ViewHolder holder = new ViewHolder(cellview);

        return holder;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // startTime and endTime are joined with " - ", and amount is appended after "$" as it
        // stands. For example, an amount of 1.50 shows as "$1.50", with no formatting applied.
        holder.labelTime.setText(mTimeRateInfo.startTime + " - " + mTimeRateInfo.endTime);
        holder.labelPrice.setText("$" + mTimeRateInfo.amount);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_erp_info;
    }

    /**
     * Looks up the time and price labels once, when the row view is created, so binding only sets
     * text.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public TextView labelTime;
        public TextView labelPrice;

        public ViewHolder(View itemView) {
            super(itemView);

            labelTime = (TextView) itemView.findViewById(R.id.text_view_time);
            labelPrice = (TextView) itemView.findViewById(R.id.text_view_price);
        }
    }
}
