/*
 * A RecyclerView cell that shows a journey point's title and description in the
 * cell_direction_start layout and reports taps on it. The constructor builds one click listener.
 * The view holder attaches that listener to the cell's main layout, so a tap passes 0 and the
 * point's longitude and latitude to the given DirectionCellListener. onPopulateViewHolder only
 * writes the two texts.
 */
package evvero.mobile.modules.direction;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

class DirectionStartCellV2 extends SdRecyclerViewItem<DirectionStartCellV2.ViewHolder> {

    private JourneyPointDetail data;
    private View.OnClickListener onClickListener;

    DirectionStartCellV2(JourneyPointDetail data, DirectionListActivityV2.DirectionCellListener callback) {
        this.data = data;

        // Built in the constructor, before any ViewHolder exists, because the ViewHolder
        // constructor reads this field.
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback makes taps do nothing.
                if (callback != null) {
                    callback.onCellClicked(0, data.longitude, data.latitude);
                }
            }
        };
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        viewHolder.addressName.setText(data.title);
        viewHolder.addressDetail.setText(data.desc);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_direction_start;
    }

    /**
     * A non-static inner class, so each holder reads the click listener of the item that created
     * it.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        private final TextView addressName;
        private final TextView addressDetail;
        private final RelativeLayout mainLayout;

        public ViewHolder(View view) {
            super(view);
            addressName = view.findViewById(R.id.text_view_address_name);
            addressDetail = view.findViewById(R.id.text_view_address);
            mainLayout = view.findViewById(R.id.main_layout);

            // Only the main layout is clickable; the handler is attached when the holder is
            // created, not when it is bound.
            mainLayout.setOnClickListener(onClickListener);
        }
    }
}
