/*
 * Binds one driving step: a manoeuvre bitmap, the step number, an instruction and a detail line.
 * The step number shown and the position a tap reports are the same value given to the
 * constructor, and the tap also reports the step's longitude and latitude.
 */
package evvero.mobile.modules.direction;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

/**
 * One driving step: the manoeuvre arrow, the step number, its instruction and detail. A tap
 * reports the step number and the step's position.
 */
class DirectionDrivingCellV2 extends SdRecyclerViewItem<DirectionDrivingCellV2.ViewHolder> {

    private final JourneyPointDetailCar data;
    private final Bitmap icon;
    private final int position;
    private final View.OnClickListener onClickListener;

    /**
     * The click listener is built once here, so every binding of this cell reports the same
     * position and coordinates.
     */
    DirectionDrivingCellV2(JourneyPointDetailCar data, Bitmap icon, int position, final DirectionListActivityV2.DirectionCellListener callback) {
        this.data = data;
        this.icon = icon;
        this.position = position;
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCellClicked(DirectionDrivingCellV2.this.position, DirectionDrivingCellV2.this.data.longitude, DirectionDrivingCellV2.this.data.latitude);
                }
            }
        };
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        viewHolder.mainLayout.setOnClickListener(onClickListener);
        viewHolder.directionIcon.setImageBitmap(icon);
        // Shows the constructor's position as given, e.g. position 3 shows "3".
        viewHolder.stepIndex.setText(String.valueOf(position));
        viewHolder.title.setText(data.title);
        // A null detail becomes empty text so a reused holder does not keep an earlier step's
        // detail.
        viewHolder.detail.setText(data.desc != null ? data.desc : "");
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_direction_driving;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        private final RelativeLayout mainLayout;
        private final ImageView directionIcon;
        private final TextView stepIndex;
        private final TextView title;
        private final TextView detail;

        public ViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.main_layout);
            directionIcon = view.findViewById(R.id.image_view_direction);
            stepIndex = view.findViewById(R.id.text_view_step_index);
            title = view.findViewById(R.id.text_view_step_title);
            detail = view.findViewById(R.id.text_view_step_detail);
        }
    }
}
