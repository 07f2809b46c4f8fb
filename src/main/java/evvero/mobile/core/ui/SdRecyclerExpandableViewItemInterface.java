/*
 * Contract for an expandable-adapter item: it creates its own view holder, binds it by position
 * using checked states, and reports a type id.
 */
package evvero.mobile.core.ui;

import android.util.SparseBooleanArray;
import android.view.ViewGroup;

public interface SdRecyclerExpandableViewItemInterface<T extends SdRecyclerViewAdapterExpandable.ViewHolder> {
    void populateViewHolder(SdRecyclerViewAdapterExpandable.ViewHolder v, int position, SparseBooleanArray checkedItems);

    boolean canReload();
    int getTypeId();
    void showTop2Business();

    T createViewHolder(ViewGroup parent);

}
