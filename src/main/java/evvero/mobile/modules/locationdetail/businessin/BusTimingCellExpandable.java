/*
 * Builds an expandable list row with a fixed "Bus Departure Timings" header. It uses the same
 * layout as BookTicketExpandable. The location data never appears in the text and is only passed
 * to the BIBCellCallback when the header text or the button is tapped. The expanded state comes
 * from the adapter's SparseBooleanArray for this row's position.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapterExpandable;
import evvero.mobile.core.ui.SdRecyclerViewItemExpandable;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

public class BusTimingCellExpandable extends SdRecyclerViewItemExpandable<BusTimingCellExpandable.ViewHolder> {

  public final Context context;
  private BIBCellCallback callback;
  private LocationBusinessServiceOutput data;
  private ExpandableLinearLayout expandableLinearLayout;

  public BusTimingCellExpandable(Context context, LocationBusinessServiceOutput data, BIBCellCallback callback) {
    this.context = context;
    this.data = data;
    this.callback = callback;
  }

  @Override
  public boolean canReload() {
    // Returns false, so this row is never reloaded.
    return false;
  }

  @Override
  protected int getViewId() {
    return R.layout.cell_business_in_building_expandable;
  }

  @Override
  public void showTop2Business() {

  }

  @Override
  protected void onPopulateViewHolder(ViewHolder holder, final int position, SparseBooleanArray expandState) {

    // Keeps this holder out of RecyclerView's recycling pool, so the listeners set below stay tied
    // to this row.
    holder.setIsRecyclable(false);
    holder.textView.setText("Bus Departure Timings");
    holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

    expandableLinearLayout = holder.expandableLayout;
    holder.expandableLayout.setInRecyclerView(true);
    holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    // A position with no stored entry reads as false, so the row is shown collapsed.
    holder.expandableLayout.setExpanded(expandState.get(position));
    // The rotation is the same whether the row is expanded or not.
    holder.buttonLayout.setRotation(-90);


    holder.textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        callback.onBIBCellClick(data);
      }
    });

    // Does the same as the text listener: both forward this row's data to the same callback.
    holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        callback.onBIBCellClick(data);
      }
    });

  }

  public class ViewHolder extends SdRecyclerViewAdapterExpandable.ViewHolder {

    public TextView textView;
    public RelativeLayout buttonLayout;
    public ExpandableLinearLayout expandableLayout;

    public ViewHolder(View view) {
      super(view);
      this.textView = (TextView) view.findViewById(R.id.textView);
      this.buttonLayout = (RelativeLayout) view.findViewById(R.id.button);
      this.expandableLayout = (ExpandableLinearLayout) view.findViewById(R.id.expandableLayout);


    }
  }

  /**
   * This is a separate interface from the one in BookTicketExpandable, despite the same name. A
   * caller must implement this one to build this row.
   */
  interface BIBCellCallback {

    void onBIBCellClick(LocationBusinessServiceOutput data);
  }
}
