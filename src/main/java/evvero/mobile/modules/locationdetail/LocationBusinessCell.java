/*
 * Represents one business row in a location detail list. createViewHolder inflates the layout
 * named by getViewId and ViewHolder looks up its views, then onPopulateViewHolder writes the
 * stored title, unit and phone strings into that holder, using a dash placeholder when the unit or
 * phone is missing.
 */
package evvero.mobile.modules.locationdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class LocationBusinessCell extends SdRecyclerViewItem<LocationBusinessCell.ViewHolder>
{
    /**
     * Inflates whatever getViewId returns, so a subclass that overrides getViewId gets its own
     * layout through this method.
     */
    public ViewHolder createViewHolder(ViewGroup parent) {
        LocationBusinessCell.ViewHolder vh = new LocationBusinessCell.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(this.getViewId(), parent, false));
        return vh;
    }

    private String mTitleLabel;
    private String mImageURI;
    private String mPhoneNumber;
    private String mDetailLabel;
    private String mSubdetailLabel;


    /**
     * Any argument may be null; onPopulateViewHolder gives a null unit or phone a placeholder.
     */
    public LocationBusinessCell(String titleLabel, String imageURI, String phoneNumber, String detailLabel, String subdetailLabel) {
        mTitleLabel = titleLabel;
        mImageURI = imageURI;
        mPhoneNumber = phoneNumber;
        mDetailLabel = detailLabel;
        mSubdetailLabel = subdetailLabel;
    }

    @Override
    protected void onPopulateViewHolder(LocationBusinessCell.ViewHolder viewHolder) {
        viewHolder.titleLabel.setText(this.mTitleLabel);

        // Empty strings stand for no value; they stay empty only when the matching field is null.
        String detailLabel ="";
        String phoneLabel ="";
        if(mDetailLabel != null)
        {
            detailLabel = "Unit: " + this.mDetailLabel;
        }
        if(mPhoneNumber != null)
        {
            phoneLabel = "Phone: " + this.mPhoneNumber;
        }

        // A unit of 3A shows as Unit: 3A and a null unit as Unit: -; an empty but non-null unit
        // shows as Unit: with nothing after it.
        if(!"".equals(detailLabel))
        {
            viewHolder.detailLabel.setText(detailLabel);
        }else{
            viewHolder.detailLabel.setText("Unit: -");
        }

        // The phone text goes into subdetailLabel, not into a phone-specific view.
        if(!"".equals(phoneLabel))
        {
            viewHolder.subdetailLabel.setText(phoneLabel);
        }else{
            viewHolder.subdetailLabel.setText("Phone: -");
        }
    }

    protected int getViewId() {
        return R.layout.cell_location_business;
    }

    /**
     * Looks up only some of its declared views; fields such as background, distanceLabel,
     * thumbupLayout and viewOfferLabel are never assigned here and stay null.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public ImageView icon;
        public TextView titleLabel;
        public TextView detailLabel;
        public TextView subdetailLabel;
        public TextView aboutUsLabel;
        public ImageButton callButton;

        public LinearLayout background;
        public LinearLayout tipsLayout;
        public ImageView tipsPhoto;
        public TextView adsLabel;
        public ImageView iconLocation;
        public TextView distanceLabel;
        public LinearLayout thumbupLayout;
        public TextView viewOfferLabel;
        public TextView commentLabel;
        public TextView gotoOfferLabel;

        public ViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.IconButton);
            this.titleLabel = view.findViewById(R.id.TitleLabel);
            this.aboutUsLabel = view.findViewById(R.id.AboutUsLabel);
            this.detailLabel = view.findViewById(R.id.DetailLabel);
            this.subdetailLabel = view.findViewById(R.id.SubdetailLabel);

            this.tipsLayout = view.findViewById(R.id.TipsLayout);
            this.tipsPhoto = view.findViewById(R.id.TipsPhoto);
            this.commentLabel = view.findViewById(R.id.CommentLabel);
            this.callButton = view.findViewById(R.id.imageButtonCall);
            this.adsLabel = view.findViewById(R.id.AdsLabel);
            this.gotoOfferLabel = view.findViewById(R.id.textView_goto_offer);
        }
    }
}
