/*
 * Displays one business category as an icon and a name, and passes taps on the row to a listener.
 * The icon is looked up by resource name from the category ID each time the row is bound. A tap
 * hands back the category's ID, business count and name, taken from the data the cell was built
 * with.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInCategoryServiceOutput;

public class BusinessInCategoryCell extends SdRecyclerViewItem<BusinessInCategoryCell.ViewHolder>
{
    private final Context mContext;
    private final BusinessInCategoryServiceOutput mData;
    /**
     * Optional; when it is null, taps on the row do nothing.
     */
    private Listener mCallback;

    public BusinessInCategoryCell (Context context, BusinessInCategoryServiceOutput data, Listener mCallback)
    {
        this.mContext = context;
        this.mData = data;
        this.mCallback = mCallback;
    }
    public BusinessInCategoryCell.ViewHolder createViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);

        return new ViewHolder(view);
    }

    @Override
    protected int getViewId()
    {
        return R.layout.cell_business_in_category;
    }

    /**
     * Called with the category's ID, its totalBusiness count and its display name when the row is
     * tapped.
     */
    public interface Listener {
        void onItemClick(String id,int total,String categoryName);
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder
    {
        public RelativeLayout mainLayout;
        public ImageView imageViewCategory;
        public TextView textViewTitle;

        public ViewHolder(View itemView)
        {
            super(itemView);

            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            imageViewCategory = (ImageView) itemView.findViewById(R.id.imageViewCategory);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
        }
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if(mCallback != null){
                mCallback.onItemClick(mData.categoryID,mData.totalBusiness, mData.categoryName);
            }
            }
        });
        // Builds a drawable name from the ID, e.g. categoryID "12" gives biz_in_cat_12.
        // getIdentifier returns 0 when the app package has no drawable of that name, so each
        // category needs a matching icon resource.
        int id = mContext.getResources().getIdentifier("biz_in_cat_" + mData.categoryID, "drawable", mContext.getPackageName());
        holder.imageViewCategory.setImageResource(id);
        holder.textViewTitle.setText(mData.categoryName);
    }

}
