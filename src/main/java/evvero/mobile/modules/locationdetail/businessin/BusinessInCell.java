/*
 * Turns one business or location record into a list row with a title, address, image, promotional
 * text and buttons for calling, messaging, booking and opening details. The constructor works out
 * the image size in pixels and builds the four click listeners once. onPopulateViewHolder attaches
 * those listeners to the holder and sets text and visibility from the record's fields and its
 * concrete subtype on every bind. The listeners read mData directly, so they act on this cell's
 * record whichever holder they are attached to. setCategoryName supplies the category name that is
 * sent when a record from a category listing is opened.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.SDStory;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.businessdetail.BusinessKlookList;
import evvero.mobile.modules.businesslisting.service.BusinessListingServiceOutput;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.core.LocationBusinessTipsServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInByCategoryServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInServiceOutput;
import evvero.mobile.service.URLFactory;

/**
 * T is the record type; some steps also check whether the record is one of three narrower output
 * types.
 */
public class BusinessInCell<T extends LocationBusinessTipsServiceOutput>extends SdRecyclerViewItem<BusinessInCell<T>.ViewHolder>
{
    /**
     * Carries a bookmark value and the business name; the cell keeps this callback in onBT.
     */
    interface onBookmarkTap { void action(int bookmark,String businessName); }
    private Context mContext;
    private T mData;

    /**
     * Starts at 0 and is changed through setBookmark.
     */
    public int bookmark = 0;

    private String businessName;
    /**
     * Set through setCategoryName; until then it is null, and null is what the detail-open
     * tracking event receives.
     */
    private String mLastCategoryName;
    /**
     * The constructor sets it to true; when it is false, binding hides the divider view.
     */
    public boolean showDivider;
    /**
     * Kept between binds and filled only when mData is one of the three types checked in
     * onPopulateViewHolder; otherwise it keeps its last value, which is null at first.
     */
    private String imageUrl;

    public onBookmarkTap onBT;

    public interface OnImageNotFoundListener
    {
        public void onImageNotFound(LocationBusinessServiceOutput data, int width, int height, int requestID);
    }

    public interface OnImageClickedListener
    {
        public void onImageClicked(LocationBusinessServiceOutput data, int checkBounds, Bitmap image);
    }

    public interface OnLoadMoreListener
    {
        public void onLoadMoreList();
    }

    /**
     * The pixel size passed to the image URL builders, derived from the dp constants below.
     */
    private int imageWidth;
    private int imageHeight;

    private static final int IMAGE_WIDTH_PHONE_DP = 92;
    private static final int IMAGE_HEIGHT_PHONE_DP = 80;

    private static final int IMAGE_WIDTH_TABLET_DP = 184;
    private static final int IMAGE_HEIGHT_TABLET_DP = 160;

    private View.OnClickListener callButtonClickListener;
    private View.OnClickListener whatsappButtonClickListener;
    private View.OnClickListener ticketButtonClickListener;
    private View.OnClickListener mainLayoutClickListener;

    public BusinessInCell (Context context, T data, onBookmarkTap onBookmarkTap)
    {
        this.mContext = context;
        this.mData = data;
        this.businessName = data.venue;
        showDivider = true;
        bookmark = 0;
        this.onBT = onBookmarkTap;

        // The phone size is the default. The tablet flag can only enlarge it, and if reading the
        // flag fails, the phone size stays.
        int width = IMAGE_WIDTH_PHONE_DP;
        int height = IMAGE_HEIGHT_PHONE_DP;
        try {
            if (mContext.getResources().getBoolean(R.bool.isTablet)){
                width = IMAGE_WIDTH_TABLET_DP;
                height = IMAGE_HEIGHT_TABLET_DP;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Converts dp to pixels for this screen, e.g. 92 by 80 dp at density 2.0 gives 184 by
            // 160 px.
            imageWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, mContext.getResources().getDisplayMetrics()));
            imageHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, mContext.getResources().getDisplayMetrics()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Falls back to 184 by 160 px, the phone size at density 2.0, if the conversion
            // throws.
            imageWidth = 184;
            imageHeight = 160;
        }

        // Sends a tracking event with the company ID, the phone number and the listing source,
        // then opens the dialer. ACTION_DIAL only fills in the number and leaves placing the call
        // to the user.
        callButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mData.phoneNumber));
                HashMap<String, String> params = SDStory.createDefaultParams();
                params.put("c_id", Integer.toString(mData.companyID));
                params.put("c_pid", mData.phoneNumber);
                params.put("opg", "business_listing_dir");
                SDStory.post(URLFactory.createGantBusinessCall("" + mData.companyID), params);
                mContext.startActivity(callIntent);
            }
        };

        whatsappButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDActivityHelper.startActivityWhatsapp(mContext, mData);
            }
        };

        // When GetList returns 2, this opens a booking page whose URL is built from the company
        // and location IDs. Any other value opens the general web view for this record.
        ticketButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BusinessKlookList.GetList(mContext, mData.companyID) == 2){
                    String urlBook = BusinessKlookList.GetURLChope(mContext, mData.companyID, mData.locationID);
                    SDActivityHelper.startActivityWebViewChope(mContext, urlBook, "chope", mData.companyID);
                }else{
                    SDActivityHelper.startActivityWebView(mContext, mData, "buildingdirectory", mData.companyID);
                }
            }
        };

        // For records from a category listing, first posts an event with the venue and the last
        // category name. It then opens the detail screen for every record type.
        mainLayoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mData instanceof BusinessInByCategoryServiceOutput) {
                    BusinessInByCategoryServiceOutput data = (BusinessInByCategoryServiceOutput) mData;
                    SDStory.post(URLFactory.createGantBuildingDirectoryClickOnCategory(
                            mData.venue, mLastCategoryName, data.venue), SDStory.createDefaultParams());
                }
                SDActivityHelper.startBusinessDetailActivity(mContext, mData);
            }
        };

    }

    public BusinessInCell.ViewHolder createViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);

        return new ViewHolder(view);
    }

    @Override
    protected int getViewId()
    {
        return R.layout.cell_business_in;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder
    {
        TextView businessTitle;
        SimpleDraweeView iconButton;
        TextView titleLabel;
        ImageView imageview_heart;
        TextView adsLabel;
        TextView aboutUsLabel;
        TextView detailLabel;
        TextView subdetailLabel;
        LinearLayout background;
        LinearLayout thumbupLayout;
        LinearLayout tipsLayout;
        SimpleDraweeView tipsPhoto;
        TextView commentLabel;
        ImageButton callButton;
        ImageButton whatsappButton;
        ImageButton ticketButton;
        ImageView iconLocation;
        TextView distanceLabel;
        TextView viewOfferLabel;
        TextView gotoOfferLabel;
        View CellBusinessInDivider;

        RelativeLayout KlookPromoLayout;
        TextView KlookPromoText;

        public ViewHolder(View itemView)
        {
            super(itemView);

            businessTitle = (TextView) itemView.findViewById(R.id.businessTitle);
            iconButton = (SimpleDraweeView) itemView.findViewById(R.id.IconButton);
            titleLabel = (TextView) itemView.findViewById(R.id.TitleLabel);
            imageview_heart = (ImageView) itemView.findViewById(R.id.imageview_heart);
            adsLabel = (TextView) itemView.findViewById(R.id.AdsLabel);
            aboutUsLabel = (TextView) itemView.findViewById(R.id.AboutUsLabel);
            detailLabel = (TextView) itemView.findViewById(R.id.DetailLabel);
            subdetailLabel = (TextView) itemView.findViewById(R.id.SubdetailLabel);
            background = (LinearLayout) itemView.findViewById(R.id.BackgroundLayout);
            thumbupLayout = (LinearLayout) itemView.findViewById(R.id.ThumbupLayout);
            tipsLayout = (LinearLayout) itemView.findViewById(R.id.TipsLayout);
            tipsPhoto = (SimpleDraweeView) itemView.findViewById(R.id.TipsPhoto);
            commentLabel = (TextView) itemView.findViewById(R.id.CommentLabel);
            callButton = (ImageButton) itemView.findViewById(R.id.imageButtonCall);
            whatsappButton = (ImageButton) itemView.findViewById(R.id.imageButtonWhatsapp);
            ticketButton = (ImageButton) itemView.findViewById(R.id.imageButtonTicket);
            iconLocation = (ImageView) itemView.findViewById(R.id.imageViewIconLocation);
            distanceLabel = (TextView) itemView.findViewById(R.id.textViewDistance);
            iconButton.setFocusable(false);
            iconButton.setClickable(false);

            viewOfferLabel = (TextView) itemView.findViewById(R.id.textViewViewOffer);
            gotoOfferLabel = (TextView) itemView.findViewById(R.id.textView_goto_offer);
            CellBusinessInDivider = (View) itemView.findViewById(R.id.CellBusinessInDivider);

            KlookPromoLayout = (RelativeLayout) itemView.findViewById(R.id.KlookPromoLayout);
            KlookPromoText = (TextView) itemView.findViewById(R.id.KlookPromoText);

        }
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder)
    {
        // Attaches this cell's listeners so the holder's buttons and background act on this
        // record.
        holder.callButton.setOnClickListener(callButtonClickListener);
        holder.whatsappButton.setOnClickListener(whatsappButtonClickListener);
        holder.ticketButton.setOnClickListener(ticketButtonClickListener);
        holder.background.setOnClickListener(mainLayoutClickListener);

        holder.titleLabel.setText(mData.venue);

        // Shows "unitNo, address" when both are non-empty and the address alone when unitNo is
        // empty. When there is no address it shows an empty string, even if unitNo is set.
        if (mData.address != null && mData.address.length() > 0)
        {
            if (mData.unitNo != null && mData.unitNo.length() > 0)
                holder.detailLabel.setText(mData.unitNo + ", " + mData.address);
            else
                holder.detailLabel.setText(mData.address);
        }
        else
            holder.detailLabel.setText("");

        // The subdetail line is hidden only for BusinessInServiceOutput; for other types its
        // visibility stays as it was.
        if (mData instanceof BusinessInServiceOutput) {
            imageUrl = ((BusinessInServiceOutput)mData).generateImageURL(mContext, imageWidth, imageHeight);
            holder.subdetailLabel.setVisibility(View.GONE);
        }
        else if (mData instanceof BusinessInByCategoryServiceOutput)
        {
            imageUrl = ((BusinessInByCategoryServiceOutput)mData).generateImageURL(mContext, imageWidth, imageHeight);
        }
        else if (mData instanceof BusinessListingServiceOutput)
        {
            imageUrl = ((BusinessListingServiceOutput)mData).generateImageURL(mContext, imageWidth, imageHeight);
        }

        // A record with both an offer and an offer thumbnail is shown as premium: highlighted
        // background, square image, no call or messaging buttons, and the go-to-offer label.
        if (mData.offer != null && mData.offerThumbnailImage != null)
        {
            holder.background.setBackgroundResource(R.drawable.selector_color_cell_location_business_premium_layout);
            // Makes the image square by copying its width to its height.
            holder.iconButton.getLayoutParams().height = holder.iconButton.getLayoutParams().width;
            holder.iconButton.requestLayout();
            holder.callButton.setVisibility(View.GONE);
            holder.whatsappButton.setVisibility(View.GONE);
            holder.gotoOfferLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            // Uses an 80:108 height-to-width ratio with integer division, e.g. a width of 216 px
            // gives 216 * 80 / 108 = 160 px.
            holder.iconButton.getLayoutParams().height = holder.iconButton.getLayoutParams().width * 80 / 108;
            holder.iconButton.requestLayout();
            holder.gotoOfferLabel.setVisibility(View.GONE);
            holder.background.setBackgroundResource(R.drawable.selector_color_cell_location_business_layout);
            holder.thumbupLayout.setVisibility(View.GONE);
            // The call and messaging buttons appear only when the matching number is non-empty.
            if (mData.phoneNumber != null && mData.phoneNumber.length() > 0)
                holder.callButton.setVisibility(View.VISIBLE);
            else
                holder.callButton.setVisibility(View.GONE);
            if (mData.whatsapp != null && mData.whatsapp.length() > 0)
                holder.whatsappButton.setVisibility(View.VISIBLE);
            else
                holder.whatsappButton.setVisibility(View.GONE);
        }

        // A GetList result above 0 shows the ticket button. A result of 2 gives the reserve style
        // and any other positive value the ticket style, which matches the choice made in the
        // ticket click listener.
        if (BusinessKlookList.GetList(mContext, mData.companyID) > 0){
            if (BusinessKlookList.GetList(mContext, mData.companyID) == 2){
                holder.ticketButton.setContentDescription("Reserve Now");
                holder.ticketButton.setBackgroundResource(R.drawable.selector_button_reserve_now);
            }else{
                holder.ticketButton.setContentDescription("Book Your Tickets");
                holder.ticketButton.setBackgroundResource(R.drawable.selector_button_ticket_orange);
            }
            holder.ticketButton.setVisibility(View.VISIBLE);
        }else{
            holder.ticketButton.setVisibility(View.GONE);
        }

        // A tip is shown only when it has a user and text and the record has no offer. The tip
        // photo always uses the generic no-photo image.
        if (mData.tipsUserID != null && mData.tipsText != null && mData.offer == null)
        {
            holder.commentLabel.setText(mData.tipsText);
            holder.tipsLayout.setVisibility(View.VISIBLE);
            holder.tipsPhoto.setImageURI(Uri.parse("res:/" + R.drawable.user_no_photo));
        }
        else
        {
            holder.tipsLayout.setVisibility(View.GONE);
        }

        // Type 1 marks a location and gets the location placeholder; every other type gets the
        // business placeholder.
        if (mData.type == 1){
            holder.iconButton.setImageResource(R.drawable.location_no_photo);
        }else{
            holder.iconButton.setImageResource(R.drawable.business_no_photo);
        }

        // Loads the generated URL when there is one. Otherwise it loads a bundled fallback image,
        // addressed with the res:/ scheme plus the resource ID.
        if (imageUrl != null) { holder.iconButton.setImageURI(Uri.parse(imageUrl)); }
        else
        {
            if (mData.type == 1) { holder.iconButton.setImageURI(Uri.parse("res:/" + R.drawable.location_no_photo1)); }
            else { holder.iconButton.setImageURI(Uri.parse("res:/" + R.drawable.business_no_photo1)); }
        }

        if(mData.aboutUs != null){
            holder.aboutUsLabel.setText(mData.aboutUs);
            holder.aboutUsLabel.setVisibility(View.VISIBLE);
        }
        else
            holder.aboutUsLabel.setVisibility(View.GONE);

        // A null or empty label hides both the ad text and the promo block.
        if(mData.adsLabel != null && !mData.adsLabel.equals("")){
            holder.adsLabel.setVisibility(View.VISIBLE);
            // Overwrites the record's own label with its newlines removed, so later binds of the
            // same record see the stripped text.
            mData.adsLabel = mData.adsLabel.replaceAll("\n", "");
            // Splits at the first "booked" in any letter case. For example, "Over 500 booked this
            // week" has it at index 9, which gives promo text "Over 500 booked" and ad text " this
            // week".
            int pos = mData.adsLabel.toLowerCase().indexOf("booked");
            if (pos != -1){
                String str = mData.adsLabel.substring(0, pos + "booked".length());
                holder.KlookPromoLayout.setVisibility(View.VISIBLE);
                holder.KlookPromoText.setText(str);
                holder.adsLabel.setText(mData.adsLabel.substring(pos + "booked".length()));
                // The remaining ad text shrinks to 12sp and gets whatever is left of three lines
                // after the promo text, e.g. a one-line promo leaves 2.
                holder.adsLabel.setTextSize(12);
                int lineCount = holder.KlookPromoText.getLineCount();
                holder.adsLabel.setMaxLines(3 - lineCount);
            }else{
                holder.adsLabel.setText(mData.adsLabel);
                holder.KlookPromoLayout.setVisibility(View.GONE);
            }
        }
        else {
            holder.adsLabel.setVisibility(View.GONE);
            holder.KlookPromoLayout.setVisibility(View.GONE);
        }

        // Only ever hides the divider; when showDivider is true its visibility stays as it was.
        if(!showDivider)
            holder.CellBusinessInDivider.setVisibility(View.GONE);

    }

    public void setBookmark(int bookmark){
        this.bookmark = bookmark;
    }

    /**
     * Must run before the row is tapped for the category name to reach the tracking event.
     */
    public void setCategoryName(String categoryName){
        this.mLastCategoryName = categoryName;
    }

    /**
     * Returns the venue captured when the cell was built.
     */
    public String getBusinessName(){
        return this.businessName;
    }

}
