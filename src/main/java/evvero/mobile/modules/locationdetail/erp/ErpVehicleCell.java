/*
 * A header row naming a vehicle. ErpDetailCell places one before each vehicle's rates in both the
 * weekday and weekend lists, and binding writes the stored name into the layout's single text
 * view.
 */
package evvero.mobile.modules.locationdetail.erp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class ErpVehicleCell extends SdRecyclerViewItem<ErpVehicleCell.ViewHolder>   {

    /**
     * Read on every bind, so a change after construction shows the next time the row is bound.
     */
    public String vehicleName;

    public ErpVehicleCell(String name) {
        vehicleName = name;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        View cellview = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);
        ViewHolder holder = new ViewHolder(cellview);
        return holder;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        holder.textView.setText(vehicleName);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_erp_vehicle;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }
}
