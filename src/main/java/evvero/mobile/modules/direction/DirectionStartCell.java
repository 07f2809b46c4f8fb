/*
 * A list cell for SanListViewAdapter that shows a journey point's title and description in the
 * cell_direction_start layout. createViewHolder looks up the two text views once, and
 * populateViewHolder writes data.title and data.desc into them. execute is empty, so the cell has
 * no action of its own.
 */
package evvero.mobile.modules.direction;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SanListViewAdapter;
import evvero.mobile.core.ui.SanListViewItem;

public class DirectionStartCell extends SanListViewItem {

    public static class DirectionStartCellViewHolder {
        public TextView addressName;
        public TextView addressDetail;
    }

    /**
     * The point whose title and description are shown; package-private and set only by the
     * constructor.
     */
    JourneyPointDetail data;
    public DirectionStartCell (JourneyPointDetail data) { this.data = data; }

    @Override
    public void execute(Context context, SanListViewAdapter inst) { }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_direction_start;
    }

    @Override
    protected Object createViewHolder(View layout) {
        DirectionStartCellViewHolder viewHolder = new DirectionStartCellViewHolder();
        viewHolder.addressName = layout.findViewById(R.id.text_view_address_name);
        viewHolder.addressDetail = layout.findViewById(R.id.text_view_address);
        return viewHolder;
    }

    @Override
    protected void populateViewHolder(Object vhObj) {
        DirectionStartCellViewHolder viewHolder = (DirectionStartCellViewHolder)vhObj;
        viewHolder.addressName.setText(data.title);
        viewHolder.addressDetail.setText(data.desc);
    }
}
