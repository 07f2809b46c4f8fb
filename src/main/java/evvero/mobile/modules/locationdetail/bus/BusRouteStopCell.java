/*
 * Binds one stop of a bus route to the cell_bus_route_stop layout. The activity creates each cell
 * with the stop, an optional heading and whether it is the marked stop. onPopulateViewHolder then
 * applies these to the ViewHolder's views: the heading, the numbered name, the address-and-id line
 * and the highlight.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.locationdetail.bus.service.BusRoutesServiceOutput;

/**
 * One stop of a bus route: its name, then its address and stop id. The first stop of a direction
 * also shows the direction's heading; the stop the route was opened from is highlighted.
 */
public class BusRouteStopCell extends SdRecyclerViewItem<BusRouteStopCell.ViewHolder> {

    private final BusRoutesServiceOutput mStop;
    /**
     * Null for every stop except the first of a direction; null hides the heading view.
     */
    private final String mHeading;
    /**
     * True only for the stop matching the "bus_stop_id" the route screen was opened with.
     */
    private final boolean mCurrent;

    public BusRouteStopCell(BusRoutesServiceOutput stop, String heading, boolean current) {
        mStop = stop;
        mHeading = heading;
        mCurrent = current;
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_bus_route_stop;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        holder.direction.setVisibility(mHeading != null ? View.VISIBLE : View.GONE);
        holder.direction.setText(mHeading);
        // Sequence, then venue. Sequence 3 and venue "Opp Block 12" give "3. Opp Block 12"; a
        // missing "seq" parses to 0.
        holder.name.setText(mStop.sequence + ". " + mStop.venue);
        StringBuilder detail = new StringBuilder();
        if (mStop.address != null) detail.append(mStop.address);
        // The id goes in parentheses, preceded by a space only when an address came first. Address
        // "Main Rd" with id "B01" gives "Main Rd (B01)", the id alone gives "(B01)", and with
        // neither the line is empty.
        if (mStop.busStopId != null) detail.append(detail.length() > 0 ? " (" : "(").append(mStop.busStopId).append(')');
        holder.detail.setText(detail);
        // Colour 0 is fully transparent, so a recycled row that was highlighted before loses the
        // highlight.
        holder.stop.setBackgroundColor(mCurrent ? ContextCompat.getColor(holder.itemView.getContext(), R.color.bus_route_current_stop) : 0);
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        TextView direction;
        LinearLayout stop;
        TextView name;
        TextView detail;

        /**
         * The four views are looked up once per inflated row, not on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            direction = itemView.findViewById(R.id.text_view_bus_route_direction);
            stop = itemView.findViewById(R.id.layout_bus_route_stop);
            name = itemView.findViewById(R.id.text_view_bus_route_stop_name);
            detail = itemView.findViewById(R.id.text_view_bus_route_stop_detail);
        }
    }
}
