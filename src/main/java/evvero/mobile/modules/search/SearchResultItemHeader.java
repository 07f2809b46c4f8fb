/*
 * A section header row that binds its text into the single TextView of the header layout. A
 * Callback is stored alongside the text for the list that owns the header.
 */
package evvero.mobile.modules.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class SearchResultItemHeader extends SdRecyclerViewItem<SearchResultItemHeader.ViewHolder>
{
    public String text;
    public Callback callback;

    /**
     * A null text sets the TextView to empty on bind.
     */
    public SearchResultItemHeader(String text, Callback callback)
    {
        this.callback = callback;
        this.text = text;
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_search_result2_header;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder)
    {
        // The text is reapplied on every bind because the holder may be reused.
        holder.textView.setText(text);
    }

    /**
     * Inflated without being attached; the RecyclerView adds the view itself.
     */
    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder
    {
        public TextView textView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    public interface Callback
    {
        void onSelected(SearchResultItemHeader item);
    }
}
