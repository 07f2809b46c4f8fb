/*
 * A fixed separator row for the shared recycler adapter: it inflates the cell_line layout and
 * binds nothing, so every instance looks the same.
 */
package evvero.mobile.modules.locationdetail.erp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class ErpLineCell extends SdRecyclerViewItem<ErpLineCell.ViewHolder> {

   @Override
   public ViewHolder createViewHolder(ViewGroup parent) {
      View cellView = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);

      ViewHolder holder = new ViewHolder(cellView);

      return holder;
   }

   /**
    * There is no data to bind; the layout alone draws the row.
    */
   @Override
   protected void onPopulateViewHolder(ViewHolder holder) {
      //Do nothing
   }

   @Override
   protected int getViewId() {
      return R.layout.cell_line;
   }

   /**
    * The holder keeps no view references, since nothing in the row is ever updated.
    */
   public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

      public ViewHolder(View itemView) {
         super(itemView);
      }
   }
}
