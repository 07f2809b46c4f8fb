/*
 * A list cell that inflates the load-more layout and, whenever onPopulateViewHolder runs for it,
 * notifies an optional listener so the host can fetch more data. The listener is set through
 * setOnLoadMoreListener; with none set, binding the cell does nothing.
 */
package evvero.mobile.core.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evvero.mobile.R;

public class LoadMoreCellRecyclerView extends SdRecyclerViewItem<LoadMoreCellRecyclerView.ViewHolder> {

    public interface OnLoadMoreListener{
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    public LoadMoreCellRecyclerView() {
        super();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View v = inflater.inflate(getViewId(), parent, false);
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder v) {
        // Binding is the trigger, so the listener fires again each time this cell is rebound.
        if (loadMoreListener != null)
            loadMoreListener.onLoadMore();
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_load_more;
    }


}
