/*
 * Binds a list of expandable items to a RecyclerView, with each item creating and populating its
 * own view holder. getItemViewType takes the item's type id, onCreateViewHolder finds the first
 * item with that id to build the holder, and onBindViewHolder passes the holder, its position and
 * one shared SparseBooleanArray to the item. That array is keyed by adapter position, so items
 * record and read their expanded state there rather than on recycled holders.
 */
package evvero.mobile.core.ui;

import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SdRecyclerViewAdapterExpandable extends RecyclerView.Adapter<SdRecyclerViewAdapterExpandable.ViewHolder> {

    private List<SdRecyclerExpandableViewItemInterface<? extends SdRecyclerViewAdapterExpandable.ViewHolder>> dataset = null;
    /**
     * Starts with one false entry per position of the list given to the constructor; keys are
     * positions, not items.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();

    public SdRecyclerViewAdapterExpandable(List<SdRecyclerExpandableViewItemInterface<? extends SdRecyclerViewAdapterExpandable.ViewHolder>> dataset) {
        this.dataset = dataset;

        for (int i = 0; i < dataset.size(); i++) {
            expandState.append(i, false);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SdRecyclerExpandableViewItemInterface item = dataset.get(position);

        if (item == null)
            return;

        // The same array is passed on every bind, so a state one item writes is seen when any
        // position is bound later.
        item.populateViewHolder(holder, position, expandState);
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : -1;
    }

    @Override
    public int getItemViewType(int position) {

        try {
            // Returns -1 for a null list, an out-of-range position or a null item;
            // onCreateViewHolder then matches no item and returns null.
            return (dataset == null ||
                    position < 0 ||
                    position >= dataset.size() ||
                    dataset.get(position) == null) ?
                    -1 : dataset.get(position).getTypeId();
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            if (this.dataset != null) {
                // The first item whose type id equals viewType builds the holder, so items sharing
                // an id must give interchangeable holders.
                for (SdRecyclerExpandableViewItemInterface item : this.dataset)
                {
                    if (item == null ||
                            viewType < 0 ||
                            item.getTypeId() != viewType)
                        continue;

                    return item.createViewHolder(parent);
                }
            }
        } catch (Exception e) {
            Log.d("SingaporeMap", "onCreateViewHolder, error: " + e.getMessage());
            // Creation failures are logged and then rethrown wrapped, not swallowed.
            throw new RuntimeException(e);
        }

        return null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }

    //this method will add a single item to the existing items present in the current list
    public void add(SdRecyclerExpandableViewItemInterface item) {
        if (dataset != null)
            dataset.add(item);
    }

    //this method will remove the actual item from the recyclerview
    public void remove(SdRecyclerExpandableViewItemInterface item) {
        // Removing an item drops its expandState entry and shifts later keys down by one, so
        // stored states follow their items.
        if (dataset != null) {
            // The lookup uses equals, so the first equal item is the one removed.
            int index = dataset.indexOf(item);
            if (index < 0)
                return;
            dataset.remove(index);
            SparseBooleanArray previous = expandState.clone();
            expandState.clear();
            for (int i = 0; i < previous.size(); i++) {
                int key = previous.keyAt(i);
                if (key != index)
                    expandState.put(key > index ? key - 1 : key, previous.valueAt(i));
            }
        }
    }

    //this method will clear items in the list.
    public void clear() {
        if (dataset != null)
            dataset.clear();
    }
}
