/*
 * A search-result row drawn with the top cell layout; its two constructors forward unchanged to
 * SearchResultItem.
 */
package evvero.mobile.modules.search;

import evvero.mobile.R;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

public class SearchResultItemTop extends SearchResultItem
{
    /**
     * No delete listener and no number label, so the row only responds to body taps.
     */
    public SearchResultItemTop(LocationBusinessServiceOutput searchServiceOutput, SearchResultItemListener searchResultItemListener, int index, boolean showDistance)
    {
        super(searchServiceOutput, searchResultItemListener, index, showDistance);
    }
    public SearchResultItemTop(LocationBusinessServiceOutput searchServiceOutput, SearchResultItemListener searchResultItemListener, SearchResultItemDeleteListener deleteClickListener, int index, boolean showNumber, boolean showDistance)
    {
        super(searchServiceOutput, searchResultItemListener, deleteClickListener, index, showNumber, showDistance);
    }

    @Override
    protected int getViewId() {
        // Selects the top cell layout instead of the parent's mid layout.
        return R.layout.cell_search_result2_top;
    }
}
