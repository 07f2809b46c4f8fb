/*
 * Recycler-list cell for a similar-business row. createViewHolder inflates the layout named by
 * getViewId, and the ViewHolder finds its image button, three text labels, call button and arrow
 * image once, so binding code can reach them without searching the view tree again.
 * onPopulateViewHolder writes nothing, so the row shows what the layout defines unless other code
 * sets the public view fields.
 */
package evvero.mobile.modules.businessdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessSimilarCell extends SdRecyclerViewItem<BusinessSimilarCell.ViewHolder> {

  @Override
  public BusinessSimilarCell.ViewHolder createViewHolder(ViewGroup parent) {
    // Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
    // parent's layout params still apply to it.
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
  }

  @Override
  protected void onPopulateViewHolder(BusinessSimilarCell.ViewHolder holder) {

  }

  @Override
  protected int getViewId() {
    return R.layout.cell_similar_business;
  }

  public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

    public ImageButton businessImageButton;
    public TextView descriptionLabel;
    public TextView titleLabel;
    public TextView detailLabel;
    public ImageButton imageButtonCall;
    public ImageView imageViewArrow;

    public ViewHolder(View root) {
      super(root);

      // Each cast throws ClassCastException if the layout gives one of these ids to a different
      // view type, and an id absent from the layout yields null.
      businessImageButton = (ImageButton) root.findViewById(R.id.BusinessImageButton);
      descriptionLabel = (TextView) root.findViewById(R.id.DescriptionLabel);
      titleLabel = (TextView) root.findViewById(R.id.TitleLabel);
      detailLabel = (TextView) root.findViewById(R.id.DetailLabel);
      imageButtonCall = (ImageButton) root.findViewById(R.id.imageButtonCall);
      imageViewArrow = (ImageView) root.findViewById(R.id.imageview_arrow);
    }
  }
}
