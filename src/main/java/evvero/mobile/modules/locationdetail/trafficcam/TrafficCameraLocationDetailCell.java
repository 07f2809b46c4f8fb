/*
 * Recycler cell showing a single view-all button that opens the traffic camera screen. It starts
 * that screen with the context given to its constructor, not the parent's context.
 */
package evvero.mobile.modules.locationdetail.trafficcam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

public class TrafficCameraLocationDetailCell extends SdRecyclerViewItem<TrafficCameraLocationDetailCell.ViewHolder> {
    private final Context mContext;
    private final LocationBusinessServiceOutput mData;

    public TrafficCameraLocationDetailCell(Context context, LocationBusinessServiceOutput data) {
        mContext = context;
        mData = data;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(getViewId(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_traffic_camera_location_detail;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // Setting the listener on every populate replaces any listener left by an earlier binding
        // of a reused holder.
        viewHolder.buttonViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDActivityHelper.startActivityTrafficCamera(
                        mContext,
                        0
                );
            }
        });
    }

    /**
     * This is an inner class, so each holder also keeps a reference to the cell that created it.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public Button buttonViewAll;

        public ViewHolder(View itemView) {
            super(itemView);

            // The cast requires button_view_all in the layout to be a Button.
            buttonViewAll = (Button) itemView.findViewById(R.id.button_view_all);
        }
    }
}
