/*
 * Looks up every view of a cell_location_business_list row once, in the constructor, and keeps the
 * views in public fields. LocationBusinessAdapter and its tips subclass then set text, visibility,
 * images and listeners on these fields for each bind.
 */
package evvero.mobile.modules.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evvero.mobile.R;

/**
 * The views of one row of the ListView business lists (cell_location_business_list), kept in the
 * row's tag so a recycled row is not searched again.
 */
public class LocationBusinessCellViewHolder {
    public TextView titleLabel;
    public TextView detailLabel;
    public TextView subdetailLabel;
    public TextView adsLabel;
    public TextView viewOfferLabel;
    public TextView distanceLabel;
    public TextView commentLabel;
    /**
     * Shown only when the item has a non-blank phone number and the adapter is not hiding phone
     * calls; whatsappButton follows the same rule for the WhatsApp number.
     */
    public View callButton;
    public View whatsappButton;
    public View ticketButton;
    public View mapButton;
    public View moreInfoButton;
    public View background;
    /**
     * The adapter casts this to ImageView, so the IconButton view in the layout has to be one.
     */
    public View icon;
    public View gotoOfferLabel;
    public View thumbupLayout;
    /**
     * The base adapter hides this on every bind; the tips adapter shows it again only when the tip
     * text is non-empty.
     */
    public View tipsLayout;
    public ImageView tipsPhoto;

    /**
     * findViewById gives null for an id the row lacks, and the adapters call these fields without
     * null checks. The layout therefore needs every id they touch.
     */
    public LocationBusinessCellViewHolder(View row) {
        background = row.findViewById(R.id.BackgroundLayout);
        icon = row.findViewById(R.id.IconButton);
        titleLabel = row.findViewById(R.id.TitleLabel);
        detailLabel = row.findViewById(R.id.DetailLabel);
        subdetailLabel = row.findViewById(R.id.SubdetailLabel);
        adsLabel = row.findViewById(R.id.AdsLabel);
        thumbupLayout = row.findViewById(R.id.ThumbupLayout);
        viewOfferLabel = row.findViewById(R.id.textViewViewOffer);
        gotoOfferLabel = row.findViewById(R.id.textView_goto_offer);
        mapButton = row.findViewById(R.id.buttonMap);
        moreInfoButton = row.findViewById(R.id.buttonMoreInfo);
        callButton = row.findViewById(R.id.imageButtonCall);
        whatsappButton = row.findViewById(R.id.imageButtonWhatsapp);
        ticketButton = row.findViewById(R.id.imageButtonTicket);
        distanceLabel = row.findViewById(R.id.textViewDistance);
        tipsLayout = row.findViewById(R.id.TipsLayout);
        tipsPhoto = row.findViewById(R.id.TipsPhoto);
        commentLabel = row.findViewById(R.id.CommentLabel);
    }
}
