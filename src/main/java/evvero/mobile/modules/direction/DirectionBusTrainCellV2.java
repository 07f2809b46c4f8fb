/*
 * Binds one journey step and, for bus steps, an expandable bus-arrival panel. The cell holds the
 * panel's state in isShowBusArrival and busInfoData; the arrival and refresh buttons only flip
 * that flag or call the empty hooks, which the owner overrides to fetch times and rebind. The
 * panel therefore changes only when onPopulateViewHolder runs again.
 */
package evvero.mobile.modules.direction;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceOutputV2;

/**
 * One bus, train or walking step: the line icon, a bar in the line's colour (rides only), the
 * instruction and detail. A bus step has a bus-arrival button: each tap shows or hides the
 * arrival times (isShowBusArrival) and calls onButtonBusArrivalClicked; the refresh button calls
 * onButtonRefreshClicked. The owner fetches the times into busInfoData.
 */
public class DirectionBusTrainCellV2 extends SdRecyclerViewItem<DirectionBusTrainCellV2.ViewHolder> {

    /**
     * Its longitude and latitude are what a tap on the row reports, with the fixed position from
     * the constructor.
     */
    private final JourneyPointDetailBus data;
    private final Drawable icon;
    private final int color;
    private final boolean showRouteLine;
    /**
     * When false the arrival button is gone and the panel stays hidden even if isShowBusArrival is
     * true.
     */
    private final boolean hasBusArrival;
    private final int position;
    private final View.OnClickListener onClickListener;

    /**
     * Toggled by each tap on the arrival button; survives rebinding because it lives on the cell,
     * not the holder.
     */
    public boolean isShowBusArrival = false;
    /**
     * Stays null until the owner stores fetched times; while null the open panel shows the loading
     * text.
     */
    public BusArrivalServiceOutputV2 busInfoData;

    public DirectionBusTrainCellV2(JourneyPointDetailBus data, Drawable icon, int color, boolean showRouteLine, boolean hasBusArrival,
                                   int position, final DirectionListActivityV2.DirectionCellListener callback) {
        this.data = data;
        this.icon = icon;
        this.color = color;
        this.showRouteLine = showRouteLine;
        this.hasBusArrival = hasBusArrival;
        this.position = position;
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCellClicked(DirectionBusTrainCellV2.this.position, DirectionBusTrainCellV2.this.data.longitude, DirectionBusTrainCellV2.this.data.latitude);
                }
            }
        };
    }

    /**
     * Runs after isShowBusArrival has already been flipped, so an override sees the new state.
     */
    protected void onButtonBusArrivalClicked() {
    }

    protected void onButtonRefreshClicked() {
    }

    /**
     * Built here rather than by reflection, because the owner subclasses this cell anonymously.
     */
    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        viewHolder.mainLayout.setOnClickListener(onClickListener);
        viewHolder.icon.setImageDrawable(icon);
        viewHolder.routeLine.setBackgroundColor(color);
        // INVISIBLE keeps the bar's width, so steps without a coloured line stay aligned with
        // those that have one.
        viewHolder.routeLine.setVisibility(showRouteLine ? View.VISIBLE : View.INVISIBLE);
        viewHolder.title.setText(data.title);
        // A null detail is shown as empty text so a recycled holder does not keep an earlier
        // step's detail.
        viewHolder.detail.setText(data.desc != null ? data.desc : "");

        viewHolder.busArrivalButton.setVisibility(hasBusArrival ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind because holders are reused between cells.
        viewHolder.busArrivalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowBusArrival = !isShowBusArrival;
                onButtonBusArrivalClicked();
            }
        });
        viewHolder.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonRefreshClicked();
            }
        });

        // The panel opens only for a bus step whose arrivals were toggled on; every other case
        // hides it.
        if (hasBusArrival && isShowBusArrival) {
            viewHolder.busArrivalLayout.setVisibility(View.VISIBLE);
            if (busInfoData == null) {
                viewHolder.busArrivalText.setText(R.string.direction_bus_arrival_loading);
            } else {
                // For example busNumber 12, nextBus "3 min" and subsequentBus "10 min" give "Bus
                // 12: next 3 min, then 10 min".
                viewHolder.busArrivalText.setText("Bus " + busInfoData.busNumber + ": next " + busInfoData.nextBus
                        + ", then " + busInfoData.subsequentBus);
            }
        } else {
            viewHolder.busArrivalLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_direction_bus_train;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        private final RelativeLayout mainLayout;
        private final View routeLine;
        private final ImageView icon;
        private final TextView title;
        private final TextView detail;
        private final Button busArrivalButton;
        private final LinearLayout busArrivalLayout;
        private final TextView busArrivalText;
        private final Button refreshButton;

        public ViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.main_layout);
            routeLine = view.findViewById(R.id.view_route_line);
            icon = view.findViewById(R.id.image_view_step_icon);
            title = view.findViewById(R.id.text_view_step_title);
            detail = view.findViewById(R.id.text_view_step_detail);
            busArrivalButton = view.findViewById(R.id.button_bus_arrival);
            busArrivalLayout = view.findViewById(R.id.layout_bus_arrival);
            busArrivalText = view.findViewById(R.id.text_view_bus_arrival);
            refreshButton = view.findViewById(R.id.button_bus_arrival_refresh);
        }
    }
}
