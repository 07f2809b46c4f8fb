/*
 * Shows one business directory as a titled cell with a nested vertical list, packing its child
 * directories two per row into BusinessDirectoryItemHorizontal items. Each bind replaces the
 * nested adapter and rebuilds the rows from childs. Every row gets the listener, the placeholder
 * drawable, the reload flag and this item itself, so taps are reported through this item.
 */
package evvero.mobile.modules.businessdirectory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.businessfinder.service.BusinessFinderYellowBarServiceOutput;
import evvero.mobile.modules.directories.SdDirectory;

public class BusinessDirectoryItem extends SdRecyclerViewItem<BusinessDirectoryItem.ViewHolder> {

    public interface BusinessDirectoryItemListener {
        void onBusinessDirectoryItemSelected(BusinessDirectoryItem item);
    }

    /**
     * Passed to every row. A row checks it for null before calling it.
     */
    public BusinessDirectoryItemListener businessDirectoryItemListener;

    /**
     * The data of each child becomes one half of a row.
     */
    public ArrayList<SdDirectory> childs;

    public BusinessFinderYellowBarServiceOutput DirectoryItem;

    /**
     * Placeholder drawable shown in every row while an image loads or is missing.
     */
    public Drawable images;

    public Context mContext;

    public boolean init;

    /**
     * Handed to each row, where it asks for one refresh of an image that is already cached.
     */
    public boolean reload;

    public ViewHolder viewHolder;

    public SdRecyclerViewAdapter adapterBusinessDirectoryItem;

    /**
     * Reused across binds. It is cleared and refilled on each bind, so rows never accumulate.
     */
    public List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> horizontalDirectoryList = new ArrayList<>();

    /**
     * Always this. It is passed to each row so that a tap reports this item with the tapped entry
     * written into DirectoryItem.
     */
    public BusinessDirectoryItem businessDirectoryItem;

    public BusinessDirectoryItem(BusinessFinderYellowBarServiceOutput DirectoryItem, ArrayList<SdDirectory> childs, BusinessDirectoryItemListener businessDirectoryItemListener, Context ctx, boolean reload, Drawable images) {
        this.DirectoryItem = DirectoryItem;
        this.businessDirectoryItemListener = businessDirectoryItemListener;
        this.childs = childs;
        this.mContext = ctx;
        this.reload = reload;
        this.images = images;
        this.businessDirectoryItem = this;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getViewId(), parent, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        this.viewHolder = viewHolder;

        // A tap in one of the rows overwrites DirectoryItem, so after a tap this header shows the
        // tapped entry's name on the next bind.
        viewHolder.HeaderLabel.setText(DirectoryItem.name);

        // A new adapter is made on every bind and replaces the one from the previous bind.
        adapterBusinessDirectoryItem = new SdRecyclerViewAdapter(horizontalDirectoryList);

        viewHolder.recyclerBusinessDirectoryItem.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        viewHolder.recyclerBusinessDirectoryItem.setAdapter(adapterBusinessDirectoryItem);

        // The rows are rebuilt after the adapter is attached, so the notifyDataSetChanged below is
        // what makes the nested list redraw them.
        horizontalDirectoryList.clear();

        // Children are shown two per row
        for (int i = 0; i < childs.size(); i += 2) {

            // An odd last child gets a row of its own with no right entry. For example, 5
            // children give rows (0,1), (2,3) and (4). An empty list gives no rows. childs must
            // not be null.
            BusinessFinderYellowBarServiceOutput DirectoryItemLeft = childs.get(i).data;
            BusinessFinderYellowBarServiceOutput DirectoryItemRight = i + 1 < childs.size() ? childs.get(i + 1).data : null;

            horizontalDirectoryList.add(new BusinessDirectoryItemHorizontal(DirectoryItemLeft, DirectoryItemRight, businessDirectoryItemListener, mContext, reload, businessDirectoryItem, images));
        }
        adapterBusinessDirectoryItem.notifyDataSetChanged();
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_directory_item;
    }

    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        private TextView HeaderLabel;
        private RecyclerView recyclerBusinessDirectoryItem;

        public ViewHolder(View itemView) {
            super(itemView);
            HeaderLabel = (TextView) itemView.findViewById(R.id.HeaderLabel);
            recyclerBusinessDirectoryItem = (RecyclerView) itemView.findViewById(R.id.recycler_business_directory_item);
        }
    }
}
