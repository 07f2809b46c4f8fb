/*
 * Shows two mutually exclusive buttons, "all" and "category", and reports which one the user
 * picks. The chosen button is disabled and marked selected so it cannot be tapped again, while the
 * other stays enabled. mCategoryChosen records the choice so that a rebound row shows the same
 * state. Each tap updates the buttons first and then calls the optional callback.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessInButtonCell extends SdRecyclerViewItem<BusinessInButtonCell.ViewHolder>
{
    interface BusinessInButtonCallback
    {
        void onButtonAllClick();
        void onButtonCategoryClick();
    }

    /**
     * May be null; both click handlers check it before calling.
     */
    BusinessInButtonCallback mCallback;
    /**
     * Starts false, so a new row shows "all" as chosen; disableButon keeps it in step with the
     * last pick.
     */
    private boolean mCategoryChosen;

    BusinessInButtonCell(BusinessInButtonCallback mCallback){
        this.mCallback = mCallback;
    }

    public BusinessInButtonCell.ViewHolder createViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);

        return new ViewHolder(view);
    }

    @Override
    protected int getViewId()
    {
        return R.layout.cell_businessinbutton;
    }


    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder
    {
        private Button button_all;
        private Button button_category;

        public ViewHolder(View itemView)
        {
            super(itemView);

            button_all = (Button)itemView.findViewById(R.id.button_all);
            // Starts with "all" chosen; onPopulateViewHolder then applies the stored state on
            // every bind.
            button_all.setEnabled(false);
            button_all.setSelected(true);
            button_category = (Button) itemView.findViewById(R.id.button_category);
        }
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        // Restores the last choice, e.g. "category" stays chosen when the row is bound again.
        disableButon(holder, mCategoryChosen ? holder.button_category : holder.button_all);

        holder.button_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButon(holder, holder.button_all);
                if(mCallback != null)
                    mCallback.onButtonAllClick();
            }
        });

        holder.button_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButon(holder, holder.button_category);
                if(mCallback != null)
                    mCallback.onButtonCategoryClick();
            }
        });

    }

    /**
     * Enables and deselects both buttons, then disables and selects b, so exactly one is chosen at
     * a time. b must be one of this holder's two buttons for mCategoryChosen to come out right.
     */
    private void disableButon(ViewHolder holder, Button b){
        holder.button_category.setEnabled(true);
        holder.button_category.setSelected(false);

        holder.button_all.setEnabled(true);
        holder.button_all.setSelected(false);
        b.setEnabled(false);
        b.setSelected(true);
        mCategoryChosen = (b == holder.button_category);
    }
}
