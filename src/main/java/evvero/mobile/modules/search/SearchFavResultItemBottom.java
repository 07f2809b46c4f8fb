/*
 * A search result row that keeps all of SearchResultItem's behaviour and only changes the layout
 * to cell_search_fav_result_bottom. Of its five constructors, the first three call a
 * sixteen-argument superclass constructor and fill fixed values into the options they do not take.
 * The last two pass their arguments straight to shorter superclass constructors.
 */
package evvero.mobile.modules.search;

import evvero.mobile.R;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

public class SearchFavResultItemBottom extends SearchResultItem {
    /**
     * Takes no select listener or active flag. It passes null and false for them and true in the
     * next boolean slot, then 0 followed by index in the two int slots, and ends with false, true,
     * null, null and 0L.
     */
    public SearchFavResultItemBottom(LocationBusinessServiceOutput searchResult,
                                     SearchResultItemListener searchResultItemListener,
                                     SearchResultItemDeleteListener searchResultItemDeleteListener,int index, boolean showFooterSeperator, boolean isEditable, boolean ishidden){
        super(searchResult,
                searchResultItemListener,
                searchResultItemDeleteListener,
                null,
                false, true,0,index,
                showFooterSeperator,
                isEditable,
                ishidden, false, true,
                null,
                null,
                0l);
    }

    /**
     * The select listener, active flag, index and lastPosition come from the caller, and the
     * second boolean slot is fixed to true. isEditable is passed ahead of showFooterSeperator, the
     * same order the first constructor uses.
     */
    public SearchFavResultItemBottom(LocationBusinessServiceOutput searchResult,
                                     SearchResultItemListener searchResultItemListener,
                                     SearchResultItemDeleteListener searchResultItemDeleteListener,
                                     SearchResultItemSelectListener searchResultItemSelectListener,
                                     boolean isActive, int index, int lastPosition, boolean isEditable, boolean showFooterSeperator,
                                     boolean ishidden){
        super(searchResult,
                searchResultItemListener,
                searchResultItemDeleteListener,
                searchResultItemSelectListener,
                isActive, true,index,lastPosition,
                isEditable,
                showFooterSeperator,
                ishidden, false, true,
                null,
                null, 0l);
    }

    /**
     * The caller sets both leading boolean slots and showDeleteButton here; the fixed tail of
     * false, true, null, null and 0L is the same as in the two constructors above.
     */
    public SearchFavResultItemBottom(LocationBusinessServiceOutput searchResult,
                                     SearchResultItemListener searchResultItemListener,
                                     SearchResultItemDeleteListener searchResultItemDeleteListener,
                                     SearchResultItemSelectListener searchResultItemSelectListener,
                                     boolean isActive, boolean isEditable, int index, int lastPosition,  boolean showFooterSeperator,
                                     boolean ishidden, boolean showDeleteButton){
        super(searchResult,
                searchResultItemListener,
                searchResultItemDeleteListener,
                searchResultItemSelectListener,
                isActive, isEditable,index, lastPosition,  showFooterSeperator,
                ishidden, showDeleteButton, false, true,
                null,
                null, 0l);
    }
    /**
     * Passes through to a six-argument superclass constructor, so SearchResultItem supplies every
     * option not listed here.
     */
    public SearchFavResultItemBottom(LocationBusinessServiceOutput searchResult,
                                     SearchResultItemListener searchResultItemListener,
                                     SearchResultItemDeleteListener searchResultItemDeleteListener, int index, boolean isActive, boolean isEditable){
        super(searchResult,searchResultItemListener, searchResultItemDeleteListener,index, isActive, isEditable);
    }

    /**
     * The shortest form: only the result, the listener, index and the active flag are given, and
     * the superclass decides everything else.
     */
    public SearchFavResultItemBottom(LocationBusinessServiceOutput searchResult,
                                     SearchResultItemListener searchResultItemListener, int index, boolean isActive){
        super(searchResult,searchResultItemListener,index, isActive);
    }

    /**
     * Changing this layout id is the only way this class differs from SearchResultItem; every
     * other behaviour is inherited.
     */
    protected int getViewId() {
        return R.layout.cell_search_fav_result_bottom;
    }
}
