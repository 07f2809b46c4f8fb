/*
 * Builds a recycler row for a route's end point that shows its title and description and reports
 * the position and coordinates when tapped. A null point gives a blank placeholder row instead.
 * The constructor picks the mode once and records it in emptyItem. onPopulateViewHolder reads that
 * flag to either fill the text and attach the listener, or blank the text and hide the right
 * layout, start marker, icon and route line.
 */
package evvero.mobile.modules.direction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

class DirectionEndCellV2 extends SdRecyclerViewItem<DirectionEndCellV2.ViewHolder> {


    private final JourneyPointDetail data;
    private final View.OnClickListener onClickListener;
    private boolean emptyItem = false;

    DirectionEndCellV2(JourneyPointDetail data, int position, final DirectionListActivityV2.DirectionCellListener callback){
        if (data != null) {
            emptyItem = false;
            this.data = data;
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        // Longitude and latitude are read from data at tap time.
                        callback.onCellClicked(position, DirectionEndCellV2.this.data.longitude, DirectionEndCellV2.this.data.latitude);
                    }

                }
            };
        } else {
            emptyItem = true;
            // Both final fields must be set in each branch, so a fresh JourneyPointDetail keeps
            // data non-null for the placeholder.
            this.data = new JourneyPointDetail();
            // This no-op listener fills the final field but is never attached, because the empty
            // branch of onPopulateViewHolder skips setOnClickListener.
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            };
        }
    }


    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {

        // emptyItem never changes after construction, so a row always binds in the same mode.
        if (!emptyItem) {

            viewHolder.mainLayout.setOnClickListener(onClickListener);
            viewHolder.addressName.setText(data.title);
            viewHolder.addressDetail.setText(data.desc);

        } else {
            viewHolder.addressName.setText(" ");
            viewHolder.addressDetail.setText(" ");
            viewHolder.layoutRight.setVisibility(View.GONE);
            viewHolder.shape_grey_start.setVisibility(View.GONE);
            viewHolder.image_view_start_icon.setVisibility(View.GONE);
            viewHolder.routeLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_direction_end;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        private final TextView addressName;
        private final TextView addressDetail;
        private final ImageView image_view_start_icon;
        private final View routeLine;
        private final RelativeLayout mainLayout;
        private final View shape_grey_start;
        private final RelativeLayout layoutRight;

        public ViewHolder(View itemView) {
            super(itemView);
            addressName = (TextView) itemView.findViewById(R.id.text_view_address_name);
            addressDetail = (TextView) itemView.findViewById(R.id.text_view_address);
            layoutRight = (RelativeLayout) itemView.findViewById(R.id.layoutRight);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
            shape_grey_start = itemView.findViewById(R.id.shape_grey_start);
            image_view_start_icon = (ImageView) itemView.findViewById(R.id.image_view_start_icon);
            // The route line is found under the id view1.
            routeLine = itemView.findViewById(R.id.view1);
        }
    }

}
