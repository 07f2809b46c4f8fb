/*
 * Builds a list-view row that shows a journey point's title and description. execute is empty, so
 * running the row does nothing. createViewHolder looks up both text views once per inflated view,
 * and populateViewHolder fills them from data on each bind.
 */
package evvero.mobile.modules.direction;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SanListViewAdapter;
import evvero.mobile.core.ui.SanListViewItem;

public class DirectionEndCell extends SanListViewItem{
    JourneyPointDetail data;

    public DirectionEndCell(JourneyPointDetail data){
        this.data = data;
    }

    @Override
    public void execute(Context context, SanListViewAdapter adapter) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_direction_end;
    }

    @Override
    protected Object createViewHolder(View view) {
        DirectionEndCellViewHolder viewHolder = new DirectionEndCellViewHolder();
        viewHolder.addressName = (TextView) view.findViewById(R.id.text_view_address_name);
        viewHolder.addressDetail = (TextView) view.findViewById(R.id.text_view_address);
        return viewHolder;
    }

    @Override
    protected void populateViewHolder(Object holder) {
        // The cast holds only for a holder made by this class's createViewHolder.
        DirectionEndCellViewHolder viewHolder = (DirectionEndCellViewHolder) holder;

        viewHolder.addressName.setText(data.title);
        viewHolder.addressDetail.setText(data.desc);

    }


    public static class DirectionEndCellViewHolder {
        public TextView addressName;
        public TextView addressDetail;
    }
}
