/*
 * Supplies a recycler row from the grid dealing-with layout. It holds a title button that
 * onPopulateViewHolder never sets, so the button shows the layout's own text.
 */
package evvero.mobile.modules.businessdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessDealingWithItem extends SdRecyclerViewItem<BusinessDealingWithItem.ViewHolder> {


    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // Inflated without attaching; the recycler view adds the row to the parent.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getViewId(), parent, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

    }

    @Override
    protected int getViewId() {
        return R.layout.grid_business_dealing_with;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder{
        /**
         * Private to the holder, so only code inside this cell class can reach the button.
         */
        private Button titleButton;

        public ViewHolder(View view){
            super(view);

            titleButton = (Button) view.findViewById(R.id.button_title);

        }


    }

}
