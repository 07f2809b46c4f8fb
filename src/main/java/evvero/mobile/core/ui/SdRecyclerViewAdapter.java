package evvero.mobile.core.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;

/**
 * Adapter that hands view typing, holder creation and binding over to the items in dataset.
 */
public class SdRecyclerViewAdapter extends RecyclerView.Adapter<SdRecyclerViewAdapter.ViewHolder> {

    public List<SdRecyclerViewItemInterface<? extends ViewHolder>> dataset = null;
    private boolean loadMore;
    private boolean hasScrollPage;
    private ViewHolder lastViewHolder;

    private int lastPosition; //This integer will keep the position of the list item which is last animated.

    public SdRecyclerViewAdapter(){
        this.dataset = new ArrayList<>();
    }

    public SdRecyclerViewAdapter(RecyclerView recyclerView) {

        this.dataset = new ArrayList<>();
        this.hasScrollPage = false;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView mRecyclerView, int newState) {
                super.onScrollStateChanged(mRecyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        loadMore) {
                    // When scrolling stops with the last row's bind still deferred, the last row
                    // is bound into the most recently bound holder.
                    onBindViewHolder(lastViewHolder, getItemCount() - 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any scroll movement switches binding to the mode where the last row is held
                // back.
                hasScrollPage = true;
            }
        });
    }

    public SdRecyclerViewAdapter(RecyclerView recyclerView, boolean isNoScrollPage) {

        this.dataset = new ArrayList<>();
        this.hasScrollPage = false;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView mRecyclerView, int newState) {
                super.onScrollStateChanged(mRecyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        loadMore) {
                    onBindViewHolder(lastViewHolder, getItemCount() - 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With isNoScrollPage set, hasScrollPage stays false, so every row, the last one
                // included, binds at once.
                if (isNoScrollPage) {
                    hasScrollPage = false;
                } else {
                    hasScrollPage = true;
                }
            }
        });
    }

    public SdRecyclerViewAdapter(List<SdRecyclerViewItemInterface<? extends ViewHolder>> dataset, RecyclerView recyclerView) {
        this.dataset = dataset;
        this.hasScrollPage = false;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView mRecyclerView, int newState) {
                super.onScrollStateChanged(mRecyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        loadMore) {

                    onBindViewHolder(lastViewHolder, getItemCount() - 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                hasScrollPage = true;
            }
        });
    }

    public SdRecyclerViewAdapter(List<SdRecyclerViewItemInterface<? extends ViewHolder>> dataset) {
        this.dataset = dataset;
    }

    @Override
    public int getItemViewType(int position) {

        try {
            // Returns -1 for a null dataset, an out-of-range position, a null item, or any
            // exception.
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
                // The first item whose type id matches builds the holder, so items sharing an id
                // must produce interchangeable holders. Returns null when nothing matches or when
                // viewType is negative. Creation errors are thrown on.
                for (SdRecyclerViewItemInterface item : this.dataset)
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
            throw new RuntimeException(e);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            // Kept so the scroll listener can rebind the last row later.
            lastViewHolder = holder;
            // After a scroll, only rows before the last one bind here. With 10 items, positions 0
            // to 8 bind here and position 9 falls to the branches below.
            if (dataset != null && hasScrollPage && position >= 0 && position < dataset.size() - 1) {

                SdRecyclerViewItemInterface item = dataset
                        .get(position);
                loadMore = false;

                if (item == null)
                    return;

                item.populateViewHolder(holder);
            } else if (dataset != null && !hasScrollPage && position >= 0 && position <= dataset.size() - 1) {

                // Before any scroll, every position, the last one included, binds directly.
                SdRecyclerViewItemInterface item = dataset
                        .get(position);

                if (item == null)
                    return;

                item.populateViewHolder(holder);
            } else if (position >= dataset.size() - 1 && !loadMore) {
                // The first time the last row is reached, the flag is set and the row is
                // populated. It is bound again when it is rebound or scrolling goes idle.
                loadMore = true;
                SdRecyclerViewItemInterface item = dataset
                        .get(position);

                if (item != null)
                    item.populateViewHolder(holder);
            } else if (position >= dataset.size() - 1 && loadMore) {

                // The second bind of the last row populates it and clears the flag.
                SdRecyclerViewItemInterface item = dataset
                        .get(position);
                loadMore = false;

                if (item == null)
                    return;

                item.populateViewHolder(holder);
            }
        } catch (Exception e) {
            // Bind errors are logged and swallowed, so the holder keeps whatever it showed before.
            Log.d("SingaporeMap", "onBindViewHolder, error: " + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : -1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }

    //Here is the code for View animation
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.slide_top_down);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    //this method will add a single item to the existing items present in the current list
    public void add(SdRecyclerViewItemInterface item) {
        // None of these mutators call notify*, so the caller must notify the adapter after
        // changing the list.
        if (dataset != null)
            dataset.add(item);
    }

    //this method will add a single item at specified position to the existing items present in the current list
    public void add(int position, SdRecyclerViewItemInterface item) {
        if (dataset != null)
            dataset.add(position, item);
    }

    //this method will remove the actual item from the recyclerview
    public void remove(SdRecyclerViewItemInterface item) {
        if (dataset != null)
            dataset.remove(item);
    }

    //this method will remove item at a particular position
    public void remove(int position) {
        // Removes by index. The overload above removes by equality.
        if (dataset != null)
            dataset.remove(position);
    }

    //this method will clear items in the list.
    public void clear() {
        if (dataset != null)
            dataset.clear();
    }
}
