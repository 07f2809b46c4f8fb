/*
 * Shows one saved favorite place as a list row and opens a detail screen when the row is tapped.
 * createViewHolder inflates cell_location_business and wraps it in the nested ViewHolder, which
 * looks up the row's views once. onPopulateViewHolder then fills those views from the stored
 * favorite record and the optional bitmap. The tap handler reads the same record to choose the
 * target activity and sends it as the "data" extra, using the context passed at construction to
 * start it.
 */
package evvero.mobile.modules.favorite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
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
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.favorite.service.FavoriteListServiceOutput;
import evvero.mobile.modules.locationdetail.bus.BusArrivalActivityV2;
import evvero.mobile.modules.locationdetail.businessin.BusinessInActivityV2;
import evvero.mobile.modules.locationdetail.erp.ErpDetailActivityV2;
import evvero.mobile.modules.locationdetail.expresswayexit.ExpressWayExitActivityV2;
import evvero.mobile.modules.locationdetail.trafficcam.TrafficCameraLocationDetailActivityV2;

public class FavoritePlaceCellOffline extends SdRecyclerViewItem<FavoritePlaceCellOffline.ViewHolder> {
    public FavoriteListServiceOutput item;
    /**
     * Public and assigned from outside the cell; while it is null the row shows a placeholder
     * drawable, and a bitmap set later appears on the next populate.
     */
    public Bitmap imagePlace;
    /**
     * Kept for the life of the cell because the click listener needs it to build the Intent and
     * start the chosen activity.
     */
    private Context context;
    public FavoritePlaceCellOffline(FavoriteListServiceOutput sdServiceOutput,Context context)
    {
        this.item=sdServiceOutput;
        this.context=context;
    }


    @Override
    public int getTypeId() {
        return super.getTypeId();
    }


    /**
     * The address text goes into the view with id AboutUsLabel, because the row reuses the
     * business cell layout.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder
    {
        public TextView titleLabel;
        public TextView addressLabel;
        public ImageView iconButton;
        public ImageButton callButton;
        public LinearLayout backgroundLayout;
        public ViewHolder(View v)
        {
            super(v);
            titleLabel = (TextView) v.findViewById(R.id.TitleLabel);
            addressLabel = (TextView) v.findViewById(R.id.AboutUsLabel);
            iconButton = (ImageView) v.findViewById(R.id.IconButton);
            callButton = (ImageButton) v.findViewById(R.id.imageButtonCall);
            backgroundLayout = (LinearLayout) v.findViewById(R.id.BackgroundLayout);
        }
    }

    @Override
    public void populateViewHolder(SdRecyclerViewAdapter.ViewHolder viewholder)
    {
        super.populateViewHolder(viewholder);

    }
    @Override
    public FavoritePlaceCellOffline.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // is still used to resolve the inflated layout params.
        View cellView = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);
        FavoritePlaceCellOffline.ViewHolder viewHolder = new FavoritePlaceCellOffline.ViewHolder(cellView);
        return viewHolder;
    }
    @Override
    protected void onPopulateViewHolder(FavoritePlaceCellOffline.ViewHolder viewholder)
    {
        // A new listener is set on each populate and replaces the old one, so a recycled holder
        // opens whichever item is bound now.
        viewholder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
            // type 2 wins over category, so type 2 with category 93 still opens
            // BusinessDetailActivityV3, while another type with category 93 opens
            // BusArrivalActivityV2; any category not listed falls through to BusinessInActivityV2.
            public void onClick(View v) {
                // Businesses open their detail page; other places pick a screen by category
                Class activityTobeOpened =
                        item.type == 2 ? BusinessDetailActivityV3.class :
                                item.categoryID == 1118 ? TrafficCameraLocationDetailActivityV2.class :
                                        item.categoryID == 93 ? BusArrivalActivityV2.class :
                                                item.categoryID == 29 ? ExpressWayExitActivityV2.class :
                                                        item.categoryID == 28 ? ErpDetailActivityV2.class :
                                                                BusinessInActivityV2.class;
                Intent intent = new Intent(context, activityTobeOpened);
                intent.putExtra("data", (Parcelable) item);
                context.startActivity(intent);
            }

        });
        // Null fields are cleared explicitly so that a recycled row does not keep the previous
        // item's text.
        if(item.address!=null)
        {
            viewholder.addressLabel.setText(item.address);
        }
        else
            viewholder.addressLabel.setText("");
        if(item.saveName!=null)
        {
            viewholder.titleLabel.setText(item.saveName);
        }
        else
            viewholder.titleLabel.setText("");
        // The icon follows the same rule, so a recycled row never keeps another item's picture.
        if(imagePlace!=null)
            viewholder.iconButton.setImageBitmap(imagePlace);
        else
            viewholder.iconButton.setImageResource(R.drawable.business_no_photo_square);

        // The call button is hidden on every populate, so it never appears on these rows.
        viewholder.callButton.setVisibility(View.GONE);

    }

    @Override
    protected int getViewId() {
        return R.layout.cell_location_business;
    }
}
