/*
 * Recycler cell for an expressway exit entry that inflates cell_expressway_exit and exposes the
 * layout's photo title TextView and photo ViewPager through its holder.
 */
package evvero.mobile.modules.locationdetail.expresswayexit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class ExpressWayExitCell extends SdRecyclerViewItem<ExpressWayExitCell.ViewHolder>{
    @Override
    public ExpressWayExitCell.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view is inflated against the parent so it gets matching layout params, but it is not
        // attached; adding it to the parent is left to the parent's owner.
        View view = inflater.inflate(getViewId(), parent, false);
        return new ExpressWayExitCell.ViewHolder(view);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_expressway_exit;
    }

    @Override
    protected void onPopulateViewHolder(ExpressWayExitCell.ViewHolder viewHolder) {

    }

    /**
     * This is a non-static inner class, so each holder also keeps a reference to the cell that
     * created it.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public TextView photoTitle;

        public ViewPager photoView;

        public ViewHolder(View itemView) {
            super(itemView);

            // The casts assume these ids are a TextView and a ViewPager in the layout; any other
            // view type throws ClassCastException.
            photoTitle = (TextView) itemView.findViewById(R.id.textview_photo_title);
            photoView = (ViewPager) itemView.findViewById(R.id.viewpager_photo);
        }
    }
}
