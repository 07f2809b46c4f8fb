/*
 * List cell that inflates the cell_business_total_view layout and exposes its single total-view
 * label through the ViewHolder. onPopulateViewHolder sets nothing, so the text shown is the
 * layout's own unless other code writes to textTotalView.
 */
package evvero.mobile.modules.businessdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessTotalViewCell extends SdRecyclerViewItem<BusinessTotalViewCell.ViewHolder> {

  public BusinessTotalViewCell() {
  }

  @Override
  public BusinessTotalViewCell.ViewHolder createViewHolder(ViewGroup parent) {
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
  }

  @Override
  protected void onPopulateViewHolder(ViewHolder holder) {

  }

  @Override
  protected int getViewId() {
    return R.layout.cell_business_total_view;
  }

  public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
    public TextView textTotalView;

    public ViewHolder(View root) {
      super(root);
      textTotalView = root.findViewById(R.id.textView_total_view);
    }
  }
}
