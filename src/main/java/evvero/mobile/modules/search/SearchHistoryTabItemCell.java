/*
 * Models one selectable text cell in a list of tabs. A tap on the text hands the cell to the
 * Callback, but the cell never changes its own isSelected, so the owner must set that flag and
 * rebind for the colours to change. onPopulateViewHolder paints the text and colours from the
 * current fields each time it runs.
 */
package evvero.mobile.modules.search;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class SearchHistoryTabItemCell extends SdRecyclerViewItem<SearchHistoryTabItemCell.ViewHolder>
{
    public int id;
    public String text;
    public boolean isSelected = false;

    Callback callback;
    private View.OnClickListener onClickListener;

    public SearchHistoryTabItemCell(Callback callback, int id, String text)
    {
        super();
        this.callback = callback;
        this.id = id;
        this.text = text;

        // Built once per cell and reattached on every bind, so a recycled holder always reports
        // the cell it currently shows.
        onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps are ignored while the callback field is null.
                if(SearchHistoryTabItemCell.this.callback != null)
                    callback.onSelected(SearchHistoryTabItemCell.this);
            }
        };
    }

    @Override
    protected int getViewId()
    {
        return R.layout.cell_history_tab_cell;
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
        viewHolder.textView.setText(text);
        viewHolder.textView.setOnClickListener(onClickListener);
        // Both branches set the background and the text colour, so a holder reused from a selected
        // cell does not keep its highlight: selected gives the primary colour with white text, and
        // unselected gives white with grey (153,153,153) text.
        if(this.isSelected)
        {
            viewHolder.mainLayout.setBackgroundResource(R.color.primary);
            viewHolder.textView.setTextColor(Color.WHITE);
        }
        else
        {
            viewHolder.mainLayout.setBackgroundColor(Color.WHITE);
            viewHolder.textView.setTextColor(Color.rgb(153,153,153));
        }
    }

    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder
    {
        private final TextView textView;
        private final ViewGroup mainLayout;

        public ViewHolder(final View view)
        {
            super(view);
            mainLayout = (ViewGroup) view.findViewById(R.id.mainLayout);
            textView = (TextView) view.findViewById(R.id.textView);
        }
    }

    public static interface Callback
    {
        public void onSelected(SearchHistoryTabItemCell cell);
    }
}
