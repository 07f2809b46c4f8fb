/*
 * Describes one numbered row in a list of offer categories, showing the category name with its
 * total and a one-based position. The click listener is built in the constructor from the data and
 * listener given there. It is attached to the row on each bind, so a tap always reports this row's
 * category.
 */
package evvero.mobile.modules.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.businesslisting.service.OffersCategoryListServiceOutput;

class SearchOfferCategoryItem extends SdRecyclerViewItem<SearchOfferCategoryItem.ViewHolder>
{
    private OffersCategoryListServiceOutput data;
    private int index;
    private View.OnClickListener mainLayoutOnClickListener;

    SearchOfferCategoryItem(final OffersCategoryListServiceOutput data, int index , final Listener callback)
    {
        super();
        this.data = data;
        this.index = index;
        this.mainLayoutOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null listener makes taps do nothing.
                if(callback != null)
                    callback.onOfferCategoryClicked(data);
            }
        };
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup viewGroup)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(this.getViewId(), viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder)
    {
        viewHolder.mainLayout.setOnClickListener(this.mainLayoutOnClickListener);
        // For a category named Food with a total of 12, the title reads "Food (12)".
        viewHolder.title.setText( data.parentCategoryName + " (" + data.total + ")" );
        // index is zero-based, so index 0 shows as "1.".
        viewHolder.number.setText((index + 1) + ".");
    }

    @Override
    protected int getViewId()
    {
        return R.layout.cell_search_offer_category;
    }

    /**
     * Not static, so each holder keeps a reference to the item that created it and can only be
     * built from an item instance, as createViewHolder does.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder
    {
        public TextView number;
        public TextView title;
        public ViewGroup mainLayout;

        public ViewHolder(final View view)
        {
            super(view);
            number      = (TextView) view.findViewById(R.id.textNumber);
            title       = (TextView) view.findViewById(R.id.textTitle);
            mainLayout  = (ViewGroup)view.findViewById(R.id.mainLayout);
        }
    }

    public static interface Listener
    {
        void onOfferCategoryClicked(OffersCategoryListServiceOutput category);
    }
}
