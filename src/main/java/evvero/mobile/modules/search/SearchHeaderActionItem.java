/*
 * Embeds a horizontal nested list inside a row of an outer list. Each ViewHolder gives its inner
 * RecyclerView a horizontal LinearLayoutManager when it is inflated, and binding attaches the
 * adapter passed to the constructor. The caller therefore owns that adapter and updates its
 * contents.
 */
package evvero.mobile.modules.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class SearchHeaderActionItem extends SdRecyclerViewItem<SearchHeaderActionItem.ViewHolder> {
    public Callback callback;
    public RecyclerView.Adapter adapter;

    /**
     * The adapter reference is stored rather than copied, so changes made through the caller's
     * adapter appear in this row. The callback is only stored.
     */
    public SearchHeaderActionItem(RecyclerView.Adapter adapter,
                          Callback callback){
        this.callback=callback;
        this.adapter = adapter;
    }
    /**
     * The check also avoids needless resets, because RecyclerView.setAdapter discards the nested
     * list's current child views and lays them out again; calling it on every rebind would rebuild
     * the inner list each time.
     */
    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // The adapter is attached whenever the holder does not already show it, so a recycled
        // holder takes the adapter of the item it is bound to.
        if(viewHolder.recyclerView.getAdapter() != adapter)
            viewHolder.recyclerView.setAdapter(adapter);

    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(getViewId(), parent, false);
        return new ViewHolder(v);
    }

    protected int getViewId() {
        return R.layout.cell_search_header_action;
    }

    public interface Callback {
         void onSearchResultSelected(SearchHeaderActionItem item);
    }

    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public ViewGroup mainLayout;
        public final RecyclerView recyclerView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.mainLayout = itemView.findViewById(R.id.mainLayout);
            this.recyclerView = itemView.findViewById(R.id.recyclerView);
            // The layout manager is set once, before any adapter is attached; a RecyclerView with
            // no layout manager does not lay out its items.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.recyclerView.setLayoutManager(layoutManager);
        }
    }
}
