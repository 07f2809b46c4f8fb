/*
 * Shows one button that opens the phone dialer with the business's number. The constructor builds
 * a single click listener, which creates an ACTION_DIAL intent with a tel: URI from
 * data.phoneNumber and starts it from the given context. Each bind attaches that listener and
 * labels the button "Call " followed by the number. ACTION_DIAL only prefills the number, so a
 * call starts only if the user confirms it in the dialer.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

class BusinessOfferPhoneCell extends SdRecyclerViewItem<BusinessOfferPhoneCell.ViewHolder> {
    private View.OnClickListener onCLickListener;
    private LocationBusinessServiceOutput data;

    BusinessOfferPhoneCell(Context context, LocationBusinessServiceOutput item) {
        super();
        this.data = item;
        this.onCLickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read when the button is tapped and appended to "tel:" unescaped,
                // e.g. "5551234" gives the URI tel:5551234.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.phoneNumber));
                context.startActivity(intent);
            }
        };
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false)
        );
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder vh) {
        vh.buttonPhone.setOnClickListener(onCLickListener);
        // The label is rebuilt on every bind from the same data, so a recycled holder always shows
        // this cell's number.
        vh.buttonPhone.setText("Call " + data.phoneNumber);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_offer_phone;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        Button buttonPhone;

        public ViewHolder(View itemView) {
            super(itemView);
            buttonPhone = (Button) itemView.findViewById(R.id.buttonCallOffer);
            // prevent button text to capitalized
            buttonPhone.setTransformationMethod(null);
        }
    }
}
