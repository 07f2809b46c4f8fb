/*
 * Builds one row of a bus service list. The constructor flattens a service record into a
 * multi-line detail text once, and each bind writes the record's name, that text, a fixed bus icon
 * and an optional divider into views the holder looked up from the row layout. Taps on the row are
 * forwarded to a caller-supplied listener together with this cell.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.locationdetail.bus.service.BusServicesService;

public class BusServiceCell extends SdRecyclerViewItem<BusServiceCell.ViewHolder> {
    public interface OnClickListener {
        void onClick(BusServiceCell cell);
    }

    // region Properties
    public BusServicesService.Output data;
    public boolean hasLine;
    public OnClickListener onClickListener;
    private View.OnClickListener viewClickListener;
    /**
     * Computed once in the constructor, so later changes to the public data field do not update
     * it.
     */
    String detailString = "";
    // endregion

    // region Constructor
    public BusServiceCell(BusServicesService.Output data, boolean hasLine, OnClickListener onClickListener) {
        this.data = data;

        if (data != null) {
            StringBuilder detail = new StringBuilder();
            // Lines are joined with newlines in a fixed order: category, first time range, second
            // range, then up to three time notes. For example, category Trunk, first range 06:00
            // to 23:30 and first note Every 10 min give Trunk, 06:00 - 23:30 and Every 10 min on
            // three lines.
            if (data.category != null && data.category != null)
                detail.append(data.category + "\n");
            if (data.startA != null && data.endA != null)
                detail.append(data.startA + " - " + data.endA);
            if (data.startB != null && data.endB != null) {
                // A range is written only when both its start and end are set, and the second
                // range gets a leading newline only if a category or the first range came before
                // it.
                if ((data.startA != null && data.endA != null) || data.category != null) detail.append("\n");
                detail.append(data.startB + " - " + data.endB);
            }
            if (data.time1 != null) detail.append("\n" + data.time1);
            if (data.time2 != null) detail.append("\n" + data.time2);
            if (data.time3 != null) detail.append("\n" + data.time3);
            detailString = detail.toString();
        }
        this.hasLine = hasLine;
        this.onClickListener = onClickListener;
        // The wrapper reads the onClickListener field at click time, so reassigning that public
        // field after construction still takes effect, and a null listener makes taps do nothing.
        this.viewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BusServiceCell.this.onClickListener != null)
                    BusServiceCell.this.onClickListener.onClick(BusServiceCell.this);
            }
        };
    }
    // endregion

    // region Overrides
    @Override
    protected int getViewId() {
        return R.layout.cell_search_bus_service;
    }

    @Override
    protected void onPopulateViewHolder(BusServiceCell.ViewHolder viewHolder) {
        // The click handler is attached even for a null record, while the divider, labels and icon
        // are only touched when a record exists.
        viewHolder.mainLayout.setOnClickListener(this.viewClickListener);
        if (this.data != null) {
            viewHolder.viewLine.setVisibility( this.hasLine ? View.VISIBLE : View.GONE );
            viewHolder.titleLabel.setText( this.data.name );
            viewHolder.detailLabel.setText(detailString);
            viewHolder.icon.setImageResource( R.drawable.ic_category_bus2 );
        }
    }
    // endregion

    // region ViewHolder
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public TextView titleLabel, detailLabel;
        public ViewGroup mainLayout;
        public ImageView icon;
        public View viewLine;

        public ViewHolder(View itemView) {
            super(itemView);

            this.titleLabel = itemView.findViewById(R.id.TitleLabel);
            this.detailLabel = itemView.findViewById(R.id.DetailLabel);
            this.mainLayout = itemView.findViewById(R.id.mainLayout);
            this.icon = itemView.findViewById(R.id.icon);
            viewLine = itemView.findViewById(R.id.viewLine);
        }
    }
    // endregion
}
