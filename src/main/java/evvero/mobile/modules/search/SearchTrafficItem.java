/*
 * Binds a traffic area to a numbered list row and forwards taps to a Callback.
 * onPopulateViewHolder attaches the click listener, writes a one-based position, and sets the
 * area's long title when an area is present. The row reuses the cell_search_subdirectory layout
 * with a holder that looks up only the title, index and main layout views.
 */
package evvero.mobile.modules.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.trafficcamera.TrafficArea;

public class SearchTrafficItem extends
		SdRecyclerViewItem<SearchTrafficItem.ViewHolder> {

	public interface Callback {
		void onSelected(SearchTrafficItem item);
	}

	public TrafficArea trafficArea;
	public Callback callback;
	private final OnClickListener onMainLayoutClickListener;
	public int index;

	public SearchTrafficItem(TrafficArea trafficArea,
			final Callback callback, int index) {
		super();

		this.trafficArea = trafficArea;
		this.callback = callback;
		this.index = index;

		// One listener per item, reused on every bind; a null callback makes taps do nothing.
		onMainLayoutClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSelected(SearchTrafficItem.this);
				}
			}
		};
	}

	@Override
	protected void onPopulateViewHolder(ViewHolder viewHolder) {

		viewHolder.mainLayout.setOnClickListener(onMainLayoutClickListener);

		// index is zero-based: index 0 shows "1." and index 4 shows "5.".
		viewHolder.textViewIndex.setText((index + 1) + ".");

		// A null area leaves the title untouched, so a recycled holder keeps the text of its
		// previous item.
		if (trafficArea != null) {
			viewHolder.titleLabel.setText(trafficArea.titleLong);
		}
	}

	@Override
	protected int getViewId() {
		return R.layout.cell_search_subdirectory;
	}

	@Override
	public ViewHolder createViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View cell = inflater.inflate(getViewId(), parent, false);
		return new ViewHolder(cell);
	}

	public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

		public TextView titleLabel;
		public final TextView textViewIndex;
		public ViewGroup mainLayout;

		public ViewHolder(View cell) {
			super(cell);
			this.titleLabel = (TextView) cell.findViewById(R.id.TitleLabel);
			// The inflated layout must contain textViewIndex, or the bind fails on a null view.
			this.textViewIndex = (TextView) cell.findViewById(R.id.textViewIndex);
			this.mainLayout = (ViewGroup) cell.findViewById(R.id.mainLayout);
		}
	}
}
