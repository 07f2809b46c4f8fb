/*
 * Builds one business listing cell from its data object. It uses the same address joining and
 * offer-page layout as the listing adapter, and also handles the call and ticket buttons. A tap on
 * the call button passes this cell's data to callButtonCallback. The listener is attached during
 * population only if a callback is already set, so the callback must be assigned before the holder
 * is filled. The recommended icon and the ticket button are hidden for every cell.
 */
package evvero.mobile.modules.businesslisting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.modules.businesslisting.service.BusinessListingServiceOutput;
import evvero.mobile.modules.core.adapter.LocationBusinessCell;
import evvero.mobile.modules.core.adapter.LocationBusinessTipsPremiumCell;

public class BusinessListingCell extends LocationBusinessTipsPremiumCell<BusinessListingServiceOutput> {

    private boolean isOfferPage = false;
    public Context context;
    public View.OnClickListener callButtonClickListener;
    public LocationBusinessCell.CallButtonClickListener callButtonCallback;
    /**
     * Static, so a value set through hideCallButton on any cell applies to all cells at once.
     */
    public static boolean hideCallButton = false;

	public BusinessListingCell(Context context, BusinessListingServiceOutput data) {
		super(context, data);
        this.context = context;
        // Created once per cell and reads callButtonCallback at tap time, so a callback changed
        // after population still receives taps once the listener is attached.
        callButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callButtonCallback != null){
                    callButtonCallback.onCallButtonClicked(mData);
                }
            }
        };
	}

    public void setOfferPage(boolean isOffer){
        isOfferPage = isOffer;
    }

    public void hideCallButton(boolean hide){
        hideCallButton = hide;
    }
	
	@Override
	protected void onPopulateViewHolder(LocationBusinessCell<BusinessListingServiceOutput>.ViewHolder holder) {
		super.onPopulateViewHolder(holder);
		
		holder.titleLabel.setText(mData.venue);
		holder.detailLabel.setVisibility(View.GONE);

		// Example: unitNo "12" and address "High Rd" give "12 High Rd"; a unit number with no
		// address gives an empty detail.
		String detail = "";

		if (mData.address != null) {
			if (mData.unitNo != null)
				detail = mData.unitNo + " " + mData.address;
			else
				detail = mData.address;
		}

		String postCode = "";

		// A place name goes first, followed by the address
		if (mData.placeName != null) {
			// A place name takes the first slot and pushes the address into the second; otherwise
			// bus numbers, if present, take the second slot.
			postCode = detail;
			detail = mData.placeName;
		}
		else if (mData.busNumbers != null) {
			postCode = mData.busNumbers;
		}

		holder.detailLabel.setVisibility(View.GONE);

		// Each empty part is left out with its separator, so the result is never a leading or
		// trailing ", ".
		if ("".equals(detail))
			holder.subdetailLabel.setText(postCode);
		else if ("".equals(postCode))
			holder.subdetailLabel.setText(detail);
		else
			holder.subdetailLabel.setText(detail + ", " + postCode);

		holder.imageViewRecommended.setVisibility(View.GONE);

		// With no callback at this point, the button keeps whatever listener it already had.
		if (callButtonCallback != null)
			holder.callButton.setOnClickListener(callButtonClickListener);
		
		if(isOfferPage){
			// In the offer layout the ads text becomes a plain black two-line title, and the venue
			// is moved into the hidden ads label. The sub-detail line and the call button are
			// hidden as well.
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
			
	        // The cast requires the title's parent to be a LinearLayout; the title gets a 2-unit
	        // top margin through UIHelper.toPixel.
	        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.titleLabel.getLayoutParams();
	        params.setMargins(0, (int)UIHelper.toPixel(2), 0, 0);
	        holder.titleLabel.setLayoutParams(params);
		}
		
		// Runs after the offer branch, so the ticket button is hidden on offer pages and on
		// ordinary cells alike.
		holder.ticketButton.setVisibility(View.GONE);
	}
}
