/*
 * A search-result row drawn with the bottom cell layout. Each constructor forwards to a
 * SearchResultItem constructor and only getViewId is overridden, so binding, resets and listener
 * wiring are all inherited. The constructors mostly mirror the parent's, plus one that exposes
 * showDrag.
 */
package evvero.mobile.modules.search;

import evvero.mobile.R;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

public class SearchResultItemBottom extends SearchResultItem
{
    /**
     * Calls the full parent constructor directly, so the drag handle can be shown. It passes no
     * select listener, showDetailLabel true and a favID of 0.
     */
    public SearchResultItemBottom(LocationBusinessServiceOutput searchServiceOutput,
                                  SearchResultItemListener searchResultItemListener,
                                  SearchResultItemDeleteListener deleteClickListener,
                                  int index, boolean showNumber, boolean showDrag, boolean showDistance)
    {
        super(searchServiceOutput, searchResultItemListener, deleteClickListener, null,
                false, true, 0, index, showNumber, showDrag, showDistance, false, true, null, null, Long.parseLong("0"));
    }
    public SearchResultItemBottom(LocationBusinessServiceOutput searchServiceOutput,
                                  SearchResultItemListener searchResultItemListener,
                                  SearchResultItemDeleteListener deleteClickListener,
                                  int index, boolean showNumber, boolean showDistance)
    {
        super(searchServiceOutput, searchResultItemListener, deleteClickListener, index, showNumber, showDistance);
    }
    /**
     * Fixes showCheckBox to true. The select button still appears only when selectPosition is
     * greater than 0.
     */
    public SearchResultItemBottom(LocationBusinessServiceOutput searchServiceOutput,
                                   SearchResultItemListener searchResultItemListener,
                                   SearchResultItemDeleteListener deleteClickListener,
                                   SearchResultItemSelectListener selectClickListener,
                                   boolean unchecked, int selectPosition, int index, boolean showNumber, boolean showDistance)
    {
        super(searchServiceOutput, searchResultItemListener, deleteClickListener, selectClickListener,
                unchecked, true, selectPosition, index, showNumber, showDistance);
    }
    /**
     * Also lets the caller hide the checkbox, which keeps the select button hidden on every bind.
     */
    public SearchResultItemBottom(LocationBusinessServiceOutput searchServiceOutput,
                                   SearchResultItemListener searchResultItemListener,
                                   SearchResultItemDeleteListener deleteClickListener,
                                   SearchResultItemSelectListener selectClickListener,
                                   boolean unchecked, boolean showCheckBox, int selectPosition, int index, boolean showNumber, boolean showDistance)
    {
        super(searchServiceOutput, searchResultItemListener, deleteClickListener, selectClickListener,
                unchecked, showCheckBox, selectPosition, index, showNumber, showDistance);
    }
    /**
     * Passes false for showNumber, showDistance and showDetailLabel, so typeID 3 rows take the
     * bookmark-start look.
     */
    public SearchResultItemBottom(LocationBusinessServiceOutput searchServiceOutput, SearchResultItemListener searchResultItemListener, SearchResultItemDeleteListener deleteClickListener, int index)
    {
        super(searchServiceOutput, searchResultItemListener, deleteClickListener, index, false, false, false);
    }
    /**
     * Adds saveName, which tints a matching typeID 3 row, and favID, which the delete callback
     * receives.
     */
    public SearchResultItemBottom(LocationBusinessServiceOutput searchServiceOutput, SearchResultItemListener searchResultItemListener, SearchResultItemDeleteListener deleteClickListener, int index, String saveName, Long favID)
    {
        super(searchServiceOutput, searchResultItemListener, deleteClickListener, index, false, false, false, saveName, favID);
    }
    /**
     * No delete listener, so the delete button stays hidden.
     */
    public SearchResultItemBottom(LocationBusinessServiceOutput searchServiceOutput, SearchResultItemListener searchResultItemListener, int index, boolean showDistance)
    {
        super(searchServiceOutput, searchResultItemListener, index, showDistance);
    }

    @Override
    protected int getViewId() {
        // This override is what places the row in the bottom cell instead of the mid cell.
        return R.layout.cell_search_result2_bottom;
    }
}
