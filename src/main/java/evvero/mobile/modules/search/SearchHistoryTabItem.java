/*
 * Describes a list row that hosts a nested, horizontally scrolling RecyclerView showing whatever
 * adapter the row was built with. The ViewHolder sets up three things once, when the row view is
 * inflated: the inner list's layout manager, its divider and a themed selectable background.
 * Binding then only plugs in the adapter. The class also defines integer identifiers for the
 * search tabs, with TAB_EMPTY as zero, and one matching string for each non-empty tab.
 */
package evvero.mobile.modules.search;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.core.ui.SdRecyclerViewItemDivider;

public class SearchHistoryTabItem extends SdRecyclerViewItem<SearchHistoryTabItem.ViewHolder>
{
    public static final int TAB_EMPTY = 0;

    public static final int TAB_FAVORITE = 20161002;
    public static final int TAB_TRAFFIC = 20161003;
    public static final int TAB_DIRECTORY = 20161004;
    public static final int TAB_HISTORY = 20161001;
    public static final int TAB_BUS = 20161005;
    public static final int TAB_OFFER = 20161006;
    public static final int TAB_TICKETS = 20161007;
    public static final int TAB_REMOVEPOPUPADS = 20161008;

    /**
     * Read on bind, but it reaches a holder only if that holder has no adapter yet, so the first
     * adapter set on a holder stays on it.
     */
    public RecyclerView.Adapter adapter;

    static final String GANT_TAB_HISTORY = "recent";
    static final String GANT_TAB_DIRECTORY = "business_directory";
    static final String GANT_TAB_FAVORITE = "favorite";
    static final String GANT_TAB_BUS = "bus_service";
    static final String GANT_TAB_TRAFFIC = "traffic_cam";
    static final String GANT_TAB_OFFER = "offer";
    static final String GANT_TAB_TICKETS = "promo_tickets";
    static final String GANT_TAB_REMOVEPOPUPADS = "remove_popup_ads";

    public SearchHistoryTabItem(RecyclerView.Adapter adapter) { this.adapter = adapter; }

    @Override
    public ViewHolder createViewHolder(ViewGroup viewGroup)
    {
        // The view is not attached to the parent here because the RecyclerView attaches row views
        // itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(this.getViewId(), viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder)
    {
        // The adapter is set only when none is present, which avoids resetting the inner list on
        // every rebind, since setAdapter discards the views it already shows.
        if(viewHolder.recyclerView.getAdapter() == null)
            viewHolder.recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getViewId()
    {
        return R.layout.cell_history_tab;
    }

    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder
    {
        public final RecyclerView recyclerView;
        public Drawable taDrawable;

        public ViewHolder(final View view)
        {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            recyclerView.setLayoutManager(layoutManager);
            // The divider is added in the holder constructor so it is attached only once; adding
            // it on each bind would stack dividers.
            recyclerView.addItemDecoration(new SdRecyclerViewItemDivider(view.getContext(), LinearLayoutManager.HORIZONTAL));

            // Resolves the theme's selectableItemBackground from the view's context; if anything
            // throws, taDrawable simply stays null.
            try
            {
                int[] attrs = {R.attr.selectableItemBackground};
                TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs);
                taDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
            }
            catch(Exception e) { }
        }
    }
}
