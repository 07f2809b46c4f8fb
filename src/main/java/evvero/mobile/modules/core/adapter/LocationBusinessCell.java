/*
 * Builds one row of a recycler list for a location or business record: the constructor works out a
 * size-matched image URL and creates four click handlers once, and onPopulateViewHolder later
 * binds them and the record's image, about text and ad text into the views found by ViewHolder.
 * The handlers read the callback fields only when a click happens, so the setters can be called
 * before or after a row is bound. createViewHolder inflates the layout from getViewId, and the
 * adapter base class is expected to pass the result to onPopulateViewHolder.
 */
package evvero.mobile.modules.core.adapter;

import android.content.Context;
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

import evvero.mobile.R;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

public class LocationBusinessCell<T extends LocationBusinessServiceOutput> extends SdRecyclerViewItem<LocationBusinessCell<T>.ViewHolder> {

    /**
     * Kept for the dp-to-pixel conversion and the image URL request in the constructor.
     */
    protected Context mContext;
    /**
     * The record shown by this row; every click callback receives this same object.
     */
    protected T mData;
    /**
     * Worked out once per cell rather than on every bind; may be null, which selects a bundled
     * fallback image.
     */
    private String imageUrl;
    /**
     * Null until a setter is called; a click with no callback set does nothing except logging in
     * the first handler's case.
     */
    private CallButtonClickListener callButtonCallback;
    private WhatsappButtonClickListener whatsappButtonCallback;
    private TicketButtonClickListener ticketButtonCallback;
    private MainLayoutClickListener cellCallback;

    /**
     * Made once in the constructor, so rebinding the row attaches the same listener objects each
     * time.
     */
    private View.OnClickListener callButtonClickListener;
    private View.OnClickListener whatsappButtonClickListener;
    private View.OnClickListener ticketButtonClickListener;
    private View.OnClickListener mainLayoutClickListener;

    /**
     * Image sizes in dp; each tablet value is twice the phone value.
     */
    private static final int IMAGE_WIDTH_TABLET_DP = 252;
    private static final int IMAGE_WIDTH_PHONE_DP = 126;
    private static final int IMAGE_HEIGHT_TABLET_DP = 220;
    private static final int IMAGE_HEIGHT_PHONE_DP = 110;

    LocationBusinessCell(Context context, T data) {
        super();
        mContext = context;
        mData = data;

        // The isTablet resource flag chooses between the two size pairs.
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        int width;
        int height;
        if (isTablet) {
            width = IMAGE_WIDTH_TABLET_DP;
            height = IMAGE_HEIGHT_TABLET_DP;
        } else {
            width = IMAGE_WIDTH_PHONE_DP;
            height = IMAGE_HEIGHT_PHONE_DP;
        }

        // Converts dp to pixels for this screen: a phone at density 2.0 turns 126 by 110 dp into
        // 252 by 220 px.
        int widthPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, mContext.getResources().getDisplayMetrics()));
        int heightPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, mContext.getResources().getDisplayMetrics()));
        // The record builds the URL for that pixel size.
        imageUrl = data.generateImageURL(mContext, widthPx, heightPx);

        // Each handler checks its callback field at click time, so a callback set after binding
        // still takes effect.
        callButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callButtonCallback != null) {
                    callButtonCallback.onCallButtonClicked(mData);
                }
                SDLogger.debug("call button clicked");
            }
        };

        whatsappButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (whatsappButtonCallback != null) {
                    whatsappButtonCallback.onWhatsappButtonClicked(mData);
                }
            }
        };

        ticketButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ticketButtonCallback != null) {
                    ticketButtonCallback.onTicketButtonClicked(mData);
                }
            }
        };

        mainLayoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cellCallback != null) {
                    cellCallback.onCellClickListener(mData);
                }
            }
        };

    }

    @Override
    protected int getViewId() {
        return R.layout.cell_location_business_v2;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        viewHolder.callButton.setOnClickListener(callButtonClickListener);
        viewHolder.whatsappButton.setOnClickListener(whatsappButtonClickListener);
        viewHolder.ticketButton.setOnClickListener(ticketButtonClickListener);
        viewHolder.background.setOnClickListener(mainLayoutClickListener);

        // A type of 1 gets the location placeholder; any other type gets the business placeholder.
        if (mData.type == 1) {
            viewHolder.iconButton.getHierarchy().setPlaceholderImage(R.drawable.location_no_photo);
        } else {
            viewHolder.iconButton.getHierarchy().setPlaceholderImage(R.drawable.business_no_photo);
        }

        // With no URL, a packaged resource URI is loaded directly, chosen by the same type test as
        // the placeholder.
        if (imageUrl != null) {
            viewHolder.iconButton.setImageURI(Uri.parse(imageUrl));
        } else {
            if (mData.type == 1) {
                viewHolder.iconButton.setImageURI(Uri.parse("res:/2131165722"));
            } else {
                viewHolder.iconButton.setImageURI(Uri.parse("res:/2131165356"));
            }
        }
        // Only null hides the label; an empty string still leaves it visible with no text.
        if (mData.aboutUs != null) {
            viewHolder.aboutUsLabel.setText(mData.aboutUs);
            viewHolder.aboutUsLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.aboutUsLabel.setVisibility(View.GONE);
        }
        // A null or empty ad text hides both the ad label and the promo box.
        if (mData.adsLabel != null && !mData.adsLabel.equals("")) {
            viewHolder.adsLabel.setVisibility(View.VISIBLE);
            // Strips newlines from the record itself, so later binds see the cleaned text. Because
            // the strip runs before the search, a word split across lines, as in "10
            // times\nbooked", becomes one line and can still match.
            mData.adsLabel = mData.adsLabel.replaceAll("\n", "");
            // The search ignores case, so "Booked" and "BOOKED" both match. The index found is
            // then applied to the unchanged text.
            int index = mData.adsLabel.toLowerCase().indexOf("booked");
            if (index != -1) {
                // Text up to and including "booked" goes into the promo box, the rest stays in the ads label
                String prefix = mData.adsLabel.substring(0, index + 6);
                viewHolder.KlookPromoLayout.setVisibility(View.VISIBLE);
                viewHolder.KlookPromoText.setText(prefix);
                viewHolder.adsLabel.setText(mData.adsLabel.substring(index + 6));
                // The remaining ad text is set to 12sp only in the split case.
                viewHolder.adsLabel.setTextSize(12);
                int lines = viewHolder.KlookPromoText.getLineCount();
                // Keeps the promo text and the rest of the ad within three lines together. If the
                // promo text reports 1 line, the ad label may use 2.
                viewHolder.adsLabel.setMaxLines(3 - lines);
            } else {
                // Without "booked", the whole ad text stays in the ad label and the promo box is
                // hidden.
                viewHolder.adsLabel.setText(mData.adsLabel);
                viewHolder.KlookPromoLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.adsLabel.setVisibility(View.GONE);
            viewHolder.KlookPromoLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public LocationBusinessCell<T>.ViewHolder createViewHolder(ViewGroup viewGroup) {
        // Inflates with attachToRoot false, as a recycler view expects, so the list can add the
        // row itself.
        LocationBusinessCell<T>.ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(getViewId(), viewGroup, false));
        return viewHolder;
    }

    /**
     * Replaces any earlier callback; passing null turns the callback off.
     */
    public void setCallButtonClickListener(CallButtonClickListener listener) {
        callButtonCallback = listener;
    }

    public void setWhatsappButtonClickListener(WhatsappButtonClickListener listener) {
        whatsappButtonCallback = listener;
    }

    public void setTicketButtonClickListener(TicketButtonClickListener listener) {
        ticketButtonCallback = listener;
    }

    public void setCellCallback(MainLayoutClickListener listener) {
        cellCallback = listener;
    }

    /**
     * Looks up every child view once per inflated row, so binds reuse the stored references
     * instead of searching the view tree again.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public TextView titleLabel;
        public TextView adsLabel;
        public TextView detailLabel;
        public TextView subdetailLabel;
        public ImageButton callButton;
        public ImageButton whatsappButton;
        public ImageButton ticketButton;
        LinearLayout background;
        LinearLayout thumbupLayout;
        LinearLayout tipsLayout;
        TextView aboutUsLabel;
        SimpleDraweeView iconButton;
        SimpleDraweeView tipsPhoto;
        TextView commentLabel;
        ImageView iconLocation;
        TextView distanceLabel;
        public TextView viewOfferLabel;
        TextView gotoOfferLabel;
        public ImageView imageViewRecommended;
        public RelativeLayout KlookPromoLayout;
        public TextView KlookPromoText;

        public ViewHolder(View itemView) {
            super(itemView);
            iconButton = (SimpleDraweeView) itemView.findViewById(R.id.IconButton);
            titleLabel = (TextView) itemView.findViewById(R.id.TitleLabel);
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
            // With the image neither focusable nor clickable, it does not take clicks itself.
            iconButton.setFocusable(false);
            iconButton.setClickable(false);

            viewOfferLabel = (TextView) itemView.findViewById(R.id.textViewViewOffer);
            gotoOfferLabel = (TextView) itemView.findViewById(R.id.textView_goto_offer);
            imageViewRecommended = (ImageView) itemView.findViewById(R.id.imageViewRecommended);
            KlookPromoLayout = (RelativeLayout) itemView.findViewById(R.id.KlookPromoLayout);
            KlookPromoText = (TextView) itemView.findViewById(R.id.KlookPromoText);
        }

    }

    /**
     * Called from the call button's handler with the cell's record.
     */
    public interface CallButtonClickListener {

        void onCallButtonClicked(LocationBusinessServiceOutput location);
    }

    /**
     * Called from the second button's handler with the cell's record.
     */
    public interface WhatsappButtonClickListener {

        void onWhatsappButtonClicked(LocationBusinessServiceOutput location);
    }

    /**
     * Called from the ticket button's handler with the cell's record.
     */
    public interface TicketButtonClickListener {

        void onTicketButtonClicked(LocationBusinessServiceOutput location);
    }

    /**
     * Called when the row's background layout is tapped, with the cell's record.
     */
    public interface MainLayoutClickListener {

        void onCellClickListener(LocationBusinessServiceOutput location);
    }

}
