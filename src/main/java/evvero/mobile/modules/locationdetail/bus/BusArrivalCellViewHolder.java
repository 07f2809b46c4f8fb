/*
 * Plain holder of view references for one bus arrival list cell. It has no logic of its own, and
 * each field is public and stays null until something assigns it.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Bus Arrival List Cell View Holder
 *
 */
public class BusArrivalCellViewHolder {

    public RelativeLayout view_sdmob_100;
    public RelativeLayout view_sdmob_250;
    public RelativeLayout view_sdmob_480;

    public TextView labelBusNumber;
    public TextView labelNextBus;
    public TextView labelSubSequentBus;

    public LinearLayout layout_bus_arrival_data;

    public LinearLayout layout_banner_container;

    public View layout_bus_arrival_divider;

}
