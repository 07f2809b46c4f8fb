/*
 * Shows a business's location as one recycler row built from a single
 * LocationBusinessServiceOutput: an address text, a static map image and a directions button. The
 * constructor builds both click listeners once, and they open a map preview or a directions screen
 * through SDActivityHelper with the same data. createViewHolder inflates the layout and the
 * ViewHolder looks up its child views. onPopulateViewHolder then fills the address text, and shows
 * or hides the map and button depending on whether the coordinates pass GeoPoint.isValid.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.gis.GeoPoint;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.service.URLFactory;

public class BusinessLocationCell extends SdRecyclerViewItem<BusinessLocationCell.ViewHolder> {
    /**
     * Source of the address, place name, unit number, coordinates and offer fields read on every
     * bind; it is never replaced after construction.
     */
    private LocationBusinessServiceOutput mData;
    private Context mContext;
    private View.OnClickListener imageLocationClickListener;
    private View.OnClickListener getDirectionListener;

    public BusinessLocationCell(Context context, LocationBusinessServiceOutput data) {
        mData = data;
        mContext = context;
        // Built once rather than on each bind, so every rebind attaches the same listener object,
        // which reads mData only when tapped.
        imageLocationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDActivityHelper.startActivityMapPreview(mContext, mData);
            }
        };

        getDirectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDActivityHelper.startActivityDirection(mContext, null, mData, true);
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
        // Taken when either the address or the place name is null or empty; in this branch the
        // place name is never shown, only the address with an optional unit prefix.
        if (mData.address == null || mData.placeName == null || mData.address.length() <= 0 || mData.placeName.length() <= 0) {
            if ((mData.address != null && mData.address.length() > 0)) {
                // The unit is prefixed only if the address doesn't already contain it, e.g. unitNo
                // "5" with address "Main St" gives "5, Main St", while address "5 Main St" is
                // shown unchanged.
                if (mData.unitNo != null && mData.unitNo.length() > 0 && !mData.address.contains(mData.unitNo)) {
                    vh.textViewAddress.setText(mData.unitNo + ", " + mData.address);
                } else {
                    vh.textViewAddress.setText(mData.address);
                }
            } else {
                // With no address at all, the title and the address text are both hidden.
                vh.textView_our_location_title.setVisibility(View.GONE);
                vh.textViewAddress.setVisibility(View.GONE);
            }
        } else {
            // Both strings are known non-null and non-empty here, so calling contains on the
            // address is safe.
            if (mData.unitNo != null && mData.unitNo.length() > 0 && !mData.address.contains(mData.unitNo)) {
                // Html.fromHtml turns the br tag into a line break, putting the place name on the
                // line above the address.
                vh.textViewAddress.setText(Html.fromHtml(mData.placeName + "<br/>" + mData.unitNo + ", " + mData.address));
            } else {
                vh.textViewAddress.setText(Html.fromHtml(mData.placeName + "<br/>" + mData.address));
            }

        }

        // The map and directions button depend only on the coordinates, not on which address
        // branch ran above.
        if (GeoPoint.isValid(mData.longitude, mData.latitude)) {
            vh.imageLocation.setOnClickListener(imageLocationClickListener);

            vh.buttonGetDirection.setOnClickListener(getDirectionListener);

            ViewGroup.LayoutParams lp = vh.imageLocation.getLayoutParams();
            final DisplayMetrics screenDimension = UIHelper.getScreenDimension();
            // The map is requested at the screen width minus UIHelper.toPixel(16), and at the
            // image view's layout height.
            int width = (int) (screenDimension.widthPixels - UIHelper.toPixel(16));
            int height = lp.height;

            // hasOffer is true only when offer is non-null and non-empty; it goes to URLFactory
            // together with the coordinates, the pixel size and the fixed value 13.
            boolean hasOffer = mData.offer != null && mData.offer.length() > 0;
            Uri uri = Uri.parse(URLFactory.createURLMapImage(hasOffer, mData.longitude, mData.latitude, width, height, 13));
            vh.imageLocation.setImageURI(uri);
            vh.buttonGetDirection.setVisibility(View.VISIBLE);
        } else {
            // Invalid coordinates hide both the map image and the directions button, so neither
            // gets a listener.
            vh.imageLocation.setVisibility(View.GONE);
            vh.buttonGetDirection.setVisibility(View.GONE);
        }
    }

    protected int getViewId() {
        return R.layout.cell_business_our_location;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public LinearLayout mainLayout;
        public TextView textViewAddress;
        public SimpleDraweeView imageLocation;
        public ProgressBar progressBar;
        public Button buttonGetDirection;
        public TextView textView_our_location_title;

        /**
         * Looks up each child view once per inflated row, so binds don't repeat findViewById.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.layout_our_location);
            textViewAddress = itemView.findViewById(R.id.textview_our_location_address);
            imageLocation = itemView.findViewById(R.id.imagebutton_our_location);
            progressBar = itemView.findViewById(R.id.progress_indicator_our_location);
            buttonGetDirection = itemView.findViewById(R.id.buttonDirections);
            textView_our_location_title = itemView.findViewById(R.id.textView_our_location_title);

        }
    }
}
