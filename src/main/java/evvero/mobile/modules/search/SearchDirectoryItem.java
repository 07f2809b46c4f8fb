/*
 * Renders one business sub-directory entry as a numbered, tappable row. The constructor builds a
 * single click listener that hands this item to the SearchResultItemListener. Each bind reattaches
 * that listener, sets the position label from index, and sets the title from
 * subDirectoryItem.name.
 */
package evvero.mobile.modules.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.businessfinder.service.BusinessFinderYellowBarServiceOutput;

public class SearchDirectoryItem extends SdRecyclerViewItem<SearchDirectoryItem.ViewHolder> {
    public SearchResultItemListener searchResultItemListener;

    public BusinessFinderYellowBarServiceOutput subDirectoryItem;
    public int index;
    private final View.OnClickListener onMainLayoutClickListener;

    public SearchDirectoryItem(BusinessFinderYellowBarServiceOutput subDirectoryItem, SearchResultItemListener searchResultItemListener, int index) {
        this.subDirectoryItem = subDirectoryItem;
        this.searchResultItemListener = searchResultItemListener;
        this.index = index;
        // Built once per item rather than on each bind; with a null listener a tap does nothing.
        onMainLayoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchResultItemListener != null) {
                    searchResultItemListener.onSearchResultSelected(SearchDirectoryItem.this);
                }
            }
        };
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // Holders are recycled, so the listener is reattached on every bind; without this a reused
        // row would report whichever item it showed last.
        viewHolder.mainLayout.setOnClickListener(onMainLayoutClickListener);
        // Numbers are shown one-based, but index 0 gets no number: index 2 shows "3." and index 0
        // shows an empty label.
        if (index > 0) {
            viewHolder.textViewIndex.setText((index + 1) + ".");
        } else {
            viewHolder.textViewIndex.setText("");
        }

        // With a null subDirectoryItem the title label keeps the text the holder already had.
        if(subDirectoryItem != null) {
            viewHolder.titleLabel.setText(subDirectoryItem.name);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(getViewId(), parent, false);
        return new ViewHolder(v);
    }

    protected int getViewId() {
        return R.layout.cell_search_subdirectory;
    }

    public interface SearchResultItemListener {
        public void onSearchResultSelected(SearchDirectoryItem item);
    }

    /**
     * The three views are found once per inflated row and cast to the types that binding needs.
     */
    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public TextView titleLabel, textViewIndex;
        public ViewGroup mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.titleLabel = (TextView) itemView.findViewById(R.id.TitleLabel);
            textViewIndex = (TextView) itemView.findViewById(R.id.textViewIndex);
            this.mainLayout = (ViewGroup) itemView.findViewById(R.id.mainLayout);
        }
    }
}
