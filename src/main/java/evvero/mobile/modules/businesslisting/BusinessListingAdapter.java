/*
 * Fills a business listing row after the base adapter's work. It shows the venue as the title and
 * joins the address parts into one sub-detail line. When isOfferPage is set, the row is reshaped
 * so the offer text becomes the title.
 */
package evvero.mobile.modules.businesslisting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.modules.businesslisting.service.BusinessListingServiceOutput;
import evvero.mobile.modules.core.LocationBusinessCellViewHolder;
import evvero.mobile.modules.core.adapter.LocationBusinessTipsPremiumAdapter;

public class BusinessListingAdapter extends LocationBusinessTipsPremiumAdapter<BusinessListingServiceOutput> {

	/**
	 * Set by the owner before rows are drawn; when true, every row is drawn in the offer layout.
	 */
	public boolean isOfferPage = false;
	public BusinessListingAdapter(Context context) {
		super(context);
	}

	@Override
	public void plottingData(LocationBusinessCellViewHolder holder, BusinessListingServiceOutput data, int pos) {
		super.plottingData(holder, data, pos);

		holder.titleLabel.setText(data.venue);
		holder.detailLabel.setVisibility(View.GONE);

		// Example: unitNo "5" and address "Main St" give detail "5 Main St"; with no address,
		// detail stays empty whatever unitNo holds.
		String detail = "";

		if (data.address != null) {
			if (data.unitNo != null)
				detail = data.unitNo + " " + data.address;
			else
				detail = data.address;
		}

		String postCode = "";

		// A place name goes first, followed by the address
		if (data.placeName != null) {
			// With a place name, the address moves to the second slot: place "Mall" and detail "5
			// Main St" show "Mall, 5 Main St". Without one, bus numbers fill that slot.
			postCode = detail;
			detail = data.placeName;
		}
		else if (data.busNumbers != null) {
			postCode = data.busNumbers;
		}

		holder.detailLabel.setVisibility(View.GONE);

		// An empty part is dropped so no stray comma appears; if both parts are empty the line is
		// blank.
		if ("".equals(detail))
			holder.subdetailLabel.setText(postCode);
		else if ("".equals(postCode))
			holder.subdetailLabel.setText(detail);
		else
			holder.subdetailLabel.setText(detail + ", " + postCode);
		
		if(isOfferPage){
			// Swaps the texts: the ads text becomes a two-line, normal-weight black title, and the
			// venue moves into the ads label, which is then hidden.
			String currentAds = holder.adsLabel.getText().toString();
			holder.titleLabel.setLines(2);
			holder.adsLabel.setText(holder.titleLabel.getText().toString());
			holder.titleLabel.setText(currentAds);
			holder.titleLabel.setTypeface(null, Typeface.NORMAL);
			holder.titleLabel.setTextColor(Color.BLACK);
			holder.viewOfferLabel.setVisibility(View.VISIBLE);
			holder.subdetailLabel.setVisibility(View.GONE);
			holder.callButton.setVisibility(View.GONE);
			holder.adsLabel.setVisibility(View.GONE);
			
	        // The cast only works while the title sits in a LinearLayout; the title gets a top
	        // margin of 2 converted by UIHelper.toPixel.
	        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.titleLabel.getLayoutParams();
	        params.setMargins(0, (int)UIHelper.toPixel(2), 0, 0);
	        holder.titleLabel.setLayoutParams(params);
		}
	}
}
