/*
 * Keeps its own list of category entries, filled through clear and add, and draws each one as a
 * grid cell whose button shows the entry's name. getView reuses the recycled cell or inflates
 * grid_business_dealing_with, then looks up the button again on every bind. A tap on the button
 * reports the entry and its position to the listener. clear and add do not call
 * notifyDataSetChanged, so the grid redraws only when the owner calls it after changing the
 * entries.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.modules.businessdetail.service.DealingWithServiceOutput;

/**
 * Grid adapter of the dealing-with cell: one button per entry, named after it. The entries are
 * copied, so clearing the adapter leaves the caller's list alone.
 */
public class DealingWithAdapter extends BaseAdapter {

    public interface OnDealingWithClickedListener {
        void onClicked(DealingWithServiceOutput data, int position);
    }

    private final Context mContext;
    private final ArrayList<DealingWithServiceOutput> mData = new ArrayList<>();
    private OnDealingWithClickedListener mListener;

    public DealingWithAdapter(Context context) {
        mContext = context;
    }

    public void setOnDealingWithClickedListener(OnDealingWithClickedListener listener) {
        mListener = listener;
    }

    public void clear() {
        mData.clear();
    }

    public void add(List<DealingWithServiceOutput> items) {
        // Appends in the given order and keeps duplicates; a null list throws
        // NullPointerException.
        mData.addAll(items);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DealingWithServiceOutput getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different entry after clear and add.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.grid_business_dealing_with, parent, false);
        final DealingWithServiceOutput item = getItem(position);
        Button title = view.findViewById(R.id.button_title);
        title.setText(item.name);
        // A new listener replaces the recycled cell's old one, so a tap reports the entry the cell
        // shows now.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives taps;
                // a null listener drops the tap.
                if (mListener != null)
                    mListener.onClicked(item, position);
            }
        });
        return view;
    }
}
