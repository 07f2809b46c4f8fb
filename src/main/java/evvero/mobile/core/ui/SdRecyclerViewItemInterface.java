/*
 * Contract for SdRecyclerViewAdapter items: report a type id, create a holder, populate it.
 */
package evvero.mobile.core.ui;

import android.view.ViewGroup;

public interface SdRecyclerViewItemInterface<T extends SdRecyclerViewAdapter.ViewHolder> {
    int getTypeId();

    T createViewHolder(ViewGroup parent);

    void populateViewHolder(SdRecyclerViewAdapter.ViewHolder viewHolder);
}
