/*
 * Shows an expandable row headed "MRT Exit/Entrances" whose body is a nested RecyclerView of
 * MRTDetailCell rows loaded from MRTService. Each bind reads the row's open or closed flag from
 * the shared SparseBooleanArray. It makes both the header text and the arrow toggle the
 * ExpandableLinearLayout, and starts a new request keyed by the location's country code, place ID
 * and address ID. On success the fetched rows replace the nested list and the expandable layout is
 * initialised again. A tap on any row is passed up through MRTCellCallback, carrying the location
 * object that the detail cell has just filled in.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListener;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.Utils;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewAdapterExpandable;
import evvero.mobile.core.ui.SdRecyclerViewItemExpandable;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.MRTService;
import evvero.mobile.modules.locationdetail.businessin.service.MRTServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.MRTServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class MRTCellExpandable extends SdRecyclerViewItemExpandable<MRTCellExpandable.ViewHolder> {

	/**
	 * Used for the white background colour and, from the inner ViewHolder, for the nested list's
	 * LinearLayoutManager.
	 */
	Context context;
	
	/**
	 * The same object is passed to every MRTDetailCell, which writes into it on each tap, so it is
	 * shared and changed in place.
	 */
	private LocationBusinessServiceOutput mData;
	private MRTCellCallback callback;
	/**
	 * The request started by the latest bind; downloadMRT aborts and drops it before making a new
	 * one, so the cell holds at most one.
	 */
	private MRTService mrtService;
	
	public MRTCellExpandable(Context context, LocationBusinessServiceOutput data, MRTCellCallback callback){
		this.context = context;
		mData = data;
		this.callback = callback;
	}

	@Override
	protected void onPopulateViewHolder(final ViewHolder holder, final int position, final SparseBooleanArray expandState) {

		// The request callback writes into this holder later. Keeping it out of reuse stops those
		// rows from turning up in another position's view.
		holder.setIsRecyclable(false);
		
		holder.textView.setText("MRT Exit/Entrances");
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, (R.color.white)));

        holder.setIsRecyclable(false);

		holder.expandableLayout.setInRecyclerView(true);
		holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, (R.color.white)));
		holder.expandableLayout.setInterpolator(Utils.createInterpolator(8));
		// SparseBooleanArray.get returns false for a key never put, so a position that was never
		// toggled binds collapsed.
		holder.expandableLayout.setExpanded(expandState.get(position));
		// The flag is written in onPreOpen and onPreClose, as the animation starts. A later bind
		// of the same position then restores the state the user chose.
		holder.expandableLayout.setListener(new ExpandableLayoutListener() {
			@Override
			public void onAnimationStart() {

			}

			@Override
			public void onAnimationEnd() {
			}


			@Override
			public void onPreOpen() {
				createRotateAnimator(holder.buttonLayout, 0f, 180f).start();
				expandState.put(position, true);
			}

			@Override
			public void onPreClose() {
				createRotateAnimator(holder.buttonLayout, 180f, 0f).start();
				expandState.put(position, false);
			}

			@Override
			public void onOpened() {

			}

			@Override
			public void onClosed() {

			}
		});

		// This sets the arrow with no animation, using the same end angles as the listener's
		// animators: 180 when open and 0 when closed.
		holder.buttonLayout.setRotation(expandState.get(position) ? 180f : 0f);

		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickButton(holder.expandableLayout);
			}
		});

		holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickButton(holder.expandableLayout);
			}
		});

		// There is no loaded flag here, so every bind aborts the earlier request and fetches the
		// rows again.
		downloadMRT(holder);
	}

	private void onClickButton(final ExpandableLayout expandableLayout) {
		expandableLayout.toggle();
	}


	/**
	 * Replaces any earlier request, then builds one MRTDetailCell per returned child and adds it
	 * to the nested adapter. Failures are only passed to the superclass and leave the list as it
	 * was.
	 */
	private void downloadMRT(final ViewHolder holder) {

		if (mrtService != null) {
			mrtService.abort();
			mrtService = null;
		}

		MRTServiceInput input = new MRTServiceInput(mData.countryCode, mData.placeID, mData.addressID);
		mrtService = new MRTService(input) {
			@Override
			public void onSuccess(SDHttpServiceOutput<MRTServiceOutput> output) {
				super.onSuccess(output);

				// Clearing first means a repeated response replaces the rows rather than adding a
				// second copy.
				holder.mDataset.clear();
				holder.recyclerViewAdapter.notifyDataSetChanged();

				int ctr = 0;
				for(MRTServiceOutput data : output.childs) {

					MRTDetailCell detailCell
						= new MRTDetailCell(data, MRTCellExpandable.this.mData, new MRTDetailCell.MRTDetailCallback() {
							@Override
							public void onMRTDetailClick(final LocationBusinessServiceOutput businessServiceOutput) {
								callback.onMRTCellClick(businessServiceOutput);
							}
					});

					holder.recyclerViewAdapter.add(detailCell);

					// refresh the list once the last item has been added
					ctr++;
					// With 3 children, ctr reaches 3 on the third pass, so the refresh and
					// initLayout run once, after the last add. With no children the loop never
					// runs, initLayout is not called and the list stays empty.
					if (ctr >= output.childs.size()) {
						holder.recyclerViewAdapter.notifyDataSetChanged();
						holder.expandableLayout.initLayout();
					}
				}
			}

			@Override
			public void onFailed(Exception e) {
				super.onFailed(e);
			}
		};
		mrtService.executeAsync();
	}


	/**
	 * Builds an unstarted 300 ms animator on the view's "rotation" property, going from the first
	 * angle to the second; the caller starts it.
	 */
	public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
		animator.setDuration(300);
		animator.setInterpolator(Utils.createInterpolator(8));
		return animator;
	}

	@Override
	public boolean canReload() {
		return false;
	}
  

	/**
	 * An inner, non-static class, so it can read the outer cell's context when setting up the
	 * nested list.
	 */
	public class ViewHolder extends SdRecyclerViewAdapterExpandable.ViewHolder{

		// Header
		public TextView textView;
		public RelativeLayout buttonLayout;

		// MRT detail list
		public ExpandableLinearLayout expandableLayout;

		// RecyclerView
		public RecyclerView recyclerView;

		public List<SdRecyclerViewItemInterface<?>> mDataset = new ArrayList<>();
		public SdRecyclerViewAdapter recyclerViewAdapter;

		public ViewHolder(View viewItem) {
			super(viewItem);

			textView = (TextView) viewItem.findViewById(R.id.textView);
			buttonLayout = (RelativeLayout) viewItem.findViewById(R.id.button);
			expandableLayout = (ExpandableLinearLayout) viewItem.findViewById(R.id.expandableLayout);

			// The adapter is built over mDataset, the list that onSuccess clears before adding new
			// rows.
			recyclerViewAdapter = new SdRecyclerViewAdapter(mDataset);
			recyclerView = (RecyclerView) viewItem.findViewById(R.id.recyclerViewMRTDetail);
			recyclerView.setLayoutManager(new LinearLayoutManager(context));
			recyclerView.setAdapter(recyclerViewAdapter);
		}



	}
    
    @Override
    public void showTop2Business() {

    }

	@Override
	protected int getViewId() {
		return(R.layout.cell_mrt_expandable);
	}

	/**
	 * Implemented by the owner of this cell to receive the location data of the MRT row that was
	 * tapped.
	 */
	interface MRTCellCallback {
		void onMRTCellClick(LocationBusinessServiceOutput businessOutput);
	}
}
