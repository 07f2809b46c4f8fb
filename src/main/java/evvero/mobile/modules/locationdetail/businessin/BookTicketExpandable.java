/*
 * Builds an expandable list row whose header reads "Book Your Tickets to" followed by the venue
 * from the location data. Tapping either the header text or the button passes that same data to
 * the BIBCellCallback given to the constructor. The row has no expand or collapse logic of its
 * own; it only sets the expanded state that the adapter passes in for its position.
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

public class BookTicketExpandable extends SdRecyclerViewItemExpandable<BookTicketExpandable.ViewHolder> {

  public final Context context;
  private BIBCellCallback callback;
  private LocationBusinessServiceOutput data;
  private ExpandableLinearLayout expandableLinearLayout;

  public BookTicketExpandable(Context context, LocationBusinessServiceOutput data, BIBCellCallback callback) {
    this.context = context;
    this.data = data;
    this.callback = callback;
  }

  /**
   * This row is never reloaded.
   */
  @Override
  public boolean canReload() {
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
  protected void onPopulateViewHolder(BookTicketExpandable.ViewHolder holder, final int position, SparseBooleanArray expandState) {

    // Tells RecyclerView not to recycle this holder, so its view and listeners stay with this row.
    holder.setIsRecyclable(false);
    // String concatenation turns a null venue into the literal text "null".
    holder.textView.setText("Book Your Tickets to " + data.venue);
    holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

    expandableLinearLayout = holder.expandableLayout;
    holder.expandableLayout.setInRecyclerView(true);
    holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    // SparseBooleanArray.get returns false for a position with no entry, so rows start collapsed
    // until the adapter records them as expanded.
    holder.expandableLayout.setExpanded(expandState.get(position));
    // The button keeps a fixed -90 degree rotation on every bind, whatever the expanded state.
    holder.buttonLayout.setRotation(-90);


    // Both click targets send the same call with the same data, so the receiver cannot tell which
    // one was tapped.
    holder.textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        callback.onBIBCellClick(data);
      }
    });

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
   * Package-private, so only classes in this package can implement it and be passed to the
   * constructor.
   */
  interface BIBCellCallback {

    void onBIBCellClick(LocationBusinessServiceOutput data);
  }
}
