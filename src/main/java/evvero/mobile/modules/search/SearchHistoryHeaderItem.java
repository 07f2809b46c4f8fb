/*
 * Displays a text-only title row by inflating cell_header_text and setting title into its
 * textViewHeader label on each bind.
 */
package evvero.mobile.modules.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class SearchHistoryHeaderItem extends SdRecyclerViewItem<SearchHistoryHeaderItem.ViewHolder> {

    public String title;

    /**
     * title is read at bind time, so assigning the public field changes what the row shows the
     * next time it is bound.
     */
    public SearchHistoryHeaderItem(String title) {
        this.title = title;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        viewHolder.titleLabel.setText(title);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(getViewId(), parent, false);
        return new ViewHolder(v);
    }

    protected int getViewId() {
        return R.layout.cell_header_text;
    }

    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public TextView titleLabel;

        /**
         * The label lookup happens once per inflated view, so recycled rows are rebound with a
         * single setText.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // The cast to TextView relies on textViewHeader in the inflated layout being a
            // TextView.
            this.titleLabel = (TextView) itemView.findViewById(R.id.textViewHeader);
        }
    }

    public interface SearchResultItemListener {
        public void onSearchResultSelected(SearchHistoryHeaderItem item);
    }
}
