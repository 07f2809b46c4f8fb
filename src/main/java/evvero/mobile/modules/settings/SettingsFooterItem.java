/*
 * List item that shows the rounded footer cell. createViewHolder inflates that layout into a
 * holder that keeps no view references, and binding does nothing because the footer shows no data.
 */
package evvero.mobile.modules.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class SettingsFooterItem extends SdRecyclerViewItem<SdRecyclerViewAdapter.ViewHolder> {


    @Override
    public SdRecyclerViewAdapter.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false so the RecyclerView attaches the view itself, while parent still
        // supplies layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);
        final ViewHoler viewHolder = new ViewHoler(view);
        return viewHolder;
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_rounded_footer;
    }

    /**
     * Left empty on purpose: the footer has nothing to fill.
     */
    @Override
    protected void onPopulateViewHolder(SdRecyclerViewAdapter.ViewHolder holder) {

    }


    public class ViewHoler extends SdRecyclerViewAdapter.ViewHolder{



        public  ViewHoler(View view){
            super(view);

        }
    }
}
