/*
 * Builds an expandable recycler row with a fixed heading, whose body shows property-transaction
 * text fetched asynchronously for the location's country code, place ID and address ID. Open or
 * closed state lives in the shared SparseBooleanArray keyed by adapter position, so a rebind
 * restores both the panel and the arrow rotation. Tapping the heading or the arrow toggles the
 * panel, and the layout listener rotates the arrow and records the new state. The first bind
 * downloads; a successful reply caches the text, so later binds reuse it and only re-measure the
 * panel.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListener;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.Utils;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapterExpandable;
import evvero.mobile.core.ui.SdRecyclerViewItemExpandable;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.HDBPropertyService;
import evvero.mobile.modules.locationdetail.businessin.service.HDBPropertyServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.HDBPropertyServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class HDBPropertyCellExpandable extends SdRecyclerViewItemExpandable<HDBPropertyCellExpandable.ViewHolder> {

	private boolean isLoaded = false;
	private CharSequence loadedText;
	private LocationBusinessServiceOutput mData;

	Context context;

	public HDBPropertyCellExpandable(Context context, LocationBusinessServiceOutput data) {
		this.context = context;
		this.mData = data;
	}

	@Override
	protected int getViewId() {
		return R.layout.cell_hdbproperty_expandable;
	}

	public class ViewHolder extends SdRecyclerViewAdapterExpandable.ViewHolder {
		private TextView loadingText;
		public TextView textView;
		public RelativeLayout buttonLayout;
		public ExpandableLinearLayout expandableLayout;
		public LinearLayout HdbPropertyList;

		public ViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.textView);
			buttonLayout = (RelativeLayout) itemView.findViewById(R.id.button);
			expandableLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.expandableLayout);
			HdbPropertyList = itemView.findViewById(R.id.HdbPropertyList);
			loadingText = itemView.findViewById(R.id.loading_text);
		}
	}

	@Override
	protected void onPopulateViewHolder(final ViewHolder holder, final int position, final SparseBooleanArray expandState) {
		// Marks the holder non-recyclable, so RecyclerView will not rebind this view for another
		// position while the download callbacks still hold it.
		holder.setIsRecyclable(false);

		holder.textView.setText("Latest Property Transactions in this Building");

		holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

		holder.expandableLayout.setInRecyclerView(true);
		holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
		// Uses the same interpolator factory call as createRotateAnimator, so the panel and the
		// arrow ease alike.
		holder.expandableLayout.setInterpolator(Utils.createInterpolator(8));
		// SparseBooleanArray.get returns false for positions never stored, so a row starts
		// collapsed until it is first opened.
		holder.expandableLayout.setExpanded(expandState.get(position));
		holder.expandableLayout.setListener(new ExpandableLayoutListener() {
			@Override
			public void onPreOpen() {
				// The pre-open and pre-close hooks fire before the panel animates, so the arrow
				// turns in step with it and the state is recorded at the start of the toggle.
				createRotateAnimator(holder.buttonLayout, 0f, 180f).start();
				expandState.put(position, true);
			}

			@Override
			public void onPreClose() {
				createRotateAnimator(holder.buttonLayout, 180f, 0f).start();
				expandState.put(position, false);
			}

			@Override
			public void onAnimationEnd() { }

			@Override
			public void onAnimationStart() { }

			@Override
			public void onClosed() { }

			@Override
			public void onOpened() { }
		});

		// Sets the arrow without animation to match the restored state: 180 degrees when expanded,
		// 0 when collapsed.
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

		if (isLoaded == false) {
			downloadHDBProperty(holder);
		} else {
			holder.loadingText.setText(loadedText);
			// initLayout lets the expandable panel re-measure for the cached text.
			holder.expandableLayout.initLayout();
		}
	}

	@Override
	public void showTop2Business() { }

	@Override
	public boolean canReload() {
		return false;
	}

	private void onClickButton(final ExpandableLayout expandableLayout) {
		expandableLayout.toggle();
	}

	private HDBPropertyService hdbPropertyService;

	private void downloadHDBProperty(final ViewHolder holder) {
		if (hdbPropertyService != null) {
			hdbPropertyService.abort();
			hdbPropertyService = null;
		}
		HDBPropertyServiceInput input = new HDBPropertyServiceInput(mData.countryCode, mData.placeID, mData.addressID);
		hdbPropertyService = new HDBPropertyService(input) {
			@Override
			public void onSuccess(SDHttpServiceOutput<HDBPropertyServiceOutput> serviceOutput) {
				super.onSuccess(serviceOutput);
				// Each child replaces the text and re-measures the panel. A child with none of the
				// three fields gets the fallback message without a re-measure. The last child's
				// result is what gets cached.
				for (HDBPropertyServiceOutput item : serviceOutput.childs) {
					if (item.transaction != null) {
						holder.loadingText.setText(Html.fromHtml(item.transaction));
						holder.expandableLayout.initLayout();
					} else if (item.developer != null) {
						holder.loadingText.setText(Html.fromHtml(item.developer));
						holder.expandableLayout.initLayout();
					} else if (item.hdb != null) {
						holder.loadingText.setText(Html.fromHtml(item.hdb));
						holder.expandableLayout.initLayout();
					} else {
						holder.loadingText.setText("No transactions available");
					}
				}

				// Caching happens even for an empty list, and then loadedText is whatever
				// loadingText already showed.
				loadedText = holder.loadingText.getText();
				isLoaded = true;
			}

			@Override
			public void onFailed(Exception error) {
				super.onFailed(error);
				// Failure leaves isLoaded false, so the next bind requests again; the fallback
				// text is not cached.
				holder.loadingText.setText("No transactions available");
			}
		};
		hdbPropertyService.executeAsync();
	}

	public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
		// Animates the view's rotation property over 300 ms, for example from 0 to 180 degrees on
		// open and back on close.
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
		animator.setDuration(300);
		animator.setInterpolator(Utils.createInterpolator(8));
		return animator;
	}

}
