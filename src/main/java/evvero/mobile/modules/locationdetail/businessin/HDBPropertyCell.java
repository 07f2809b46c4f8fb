/*
 * Shows a recycler row whose text comes from an asynchronous property-transaction request built
 * from the location's country code, place ID and address ID. The first bind starts the request. On
 * success it writes HTML-formatted text into the row, caches it in loadedText and marks the cell
 * loaded, so later binds reuse the cache instead of downloading again. Success and failure both
 * report back through the callback.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.HDBPropertyService;
import evvero.mobile.modules.locationdetail.businessin.service.HDBPropertyServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.HDBPropertyServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class HDBPropertyCell extends SdRecyclerViewItem<HDBPropertyCell.ViewHolder> {

	/**
	 * Called once a request finishes, on success or on failure, with no result passed along.
	 */
	interface HDBPropertyCallback {
		void onHDBPropertyLoaded();
	}

	/**
	 * Set only by a successful reply; a failed request leaves it false, so the next bind downloads
	 * again.
	 */
	private boolean isLoaded = false;
	private CharSequence loadedText;
	private Context mContext;
	private LocationBusinessServiceOutput mData;
	private HDBPropertyCallback mCallback;

	HDBPropertyCell(Context context, LocationBusinessServiceOutput data, HDBPropertyCallback callback) {
		mContext = context;
		mData = data;
		mCallback = callback;
	}

	@Override
	public ViewHolder createViewHolder(ViewGroup parent) {
		return new ViewHolder(
				LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false)
		);
	}

	@Override
	protected int getViewId() {
		return R.layout.cell_hdbproperty;
	}

	public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

		private LinearLayout mainLayout;
		private TextView loadingText;


		public ViewHolder(View itemView) {
			super(itemView);
			mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
			loadingText = itemView.findViewById(R.id.loading_text);
		}

	}

	@Override
	protected void onPopulateViewHolder(ViewHolder holder) {
		// A loaded cell whose reply had no children has no cached text, so the row keeps whatever
		// the layout shows.
		if (isLoaded == false) {
			downloadHDBProperty(holder);
		} else if (loadedText != null) {
			holder.loadingText.setText(loadedText);
		}
	}

	private HDBPropertyService hdbPropertyService;

	private void downloadHDBProperty(final ViewHolder holder) {
		// Aborts a request still running, so only the newest one writes into a holder.
		if (hdbPropertyService != null) {
			hdbPropertyService.abort();
			hdbPropertyService = null;
		}
		HDBPropertyServiceInput input = new HDBPropertyServiceInput(mData.countryCode, mData.placeID, mData.addressID);
		hdbPropertyService = new HDBPropertyService(input) {
			@Override
			public void onSuccess(SDHttpServiceOutput<HDBPropertyServiceOutput> serviceOutput) {
				super.onSuccess(serviceOutput);

				// Each child overwrites the text, so with two children the second one's text is
				// what stays and is cached; an empty list sets nothing and leaves loadedText null.
				for (HDBPropertyServiceOutput item : serviceOutput.childs) {
					if (item.transaction != null) {
						holder.loadingText.setText(Html.fromHtml(item.transaction));
					} else if (item.developer != null) {
						holder.loadingText.setText(Html.fromHtml(item.developer));
					} else if (item.hdb != null) {
						holder.loadingText.setText(Html.fromHtml(item.hdb));
					} else {
						holder.loadingText.setText("No transactions available");
					}
					loadedText = holder.loadingText.getText();
				}

				mCallback.onHDBPropertyLoaded();
				isLoaded = true;
			}

			@Override
			public void onFailed(Exception error) {
				super.onFailed(error);
				holder.loadingText.setText("No transactions available");
				mCallback.onHDBPropertyLoaded();
			}
		};
		hdbPropertyService.executeAsync();
	}

}
