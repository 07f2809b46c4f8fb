/*
 * Shows one line of text as a header row in a list, inflating cell_list_item_header_bottom and
 * copying text into its textView each time the row is bound.
 */
package evvero.mobile.modules.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class SearchCellHeaderBottom extends SdRecyclerViewItem<SearchCellHeaderBottom.ViewHolder> {
    public String text;
    public Callback callback;
    /**
     * The TextView is looked up once for each inflated view, so a rebind only has to set text.
     */
    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public TextView textView;
        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    /**
     * The callback is stored exactly as given, null included; binding reads only the text field.
     */
    public SearchCellHeaderBottom(String text,
                           Callback callback){
        this.callback=callback;

        this.text = text;
    }
    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {

        viewHolder.textView.setText(this.text);

    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with attachToRoot false lets the RecyclerView add the view itself while still
        // applying the parent's layout parameters.
        View v = inflater.inflate(getViewId(), parent, false);
        return new ViewHolder(v);
    }

    protected int getViewId() {
        return R.layout.cell_list_item_header_bottom;
    }

    public interface Callback {
         void onSelected(SearchCellHeaderBottom item);
    }
}
