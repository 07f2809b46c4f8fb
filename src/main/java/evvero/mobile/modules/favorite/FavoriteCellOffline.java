/*
 * Shows one saved favorite as a recycler row and routes taps by the favorite's typeID. The
 * constructor builds two listeners per item: the row tap picks a screen or helper from typeID, and
 * the call button dials mData.phoneNumber. onPopulateViewHolder attaches those listeners to
 * whichever holder is being reused. It then sets the address line, title, icon and call-button
 * visibility from the same typeID and fields. createViewHolder inflates the offline
 * location-business layout, whose views the nested ViewHolder looks up.
 */
package evvero.mobile.modules.favorite;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.permission.PermissionManager;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.service.DirectionFavoriteListServiceOutput;
import evvero.mobile.modules.favorite.service.FavoriteListServiceOutput;
import evvero.mobile.modules.locationdetail.bus.BusArrivalActivityV2;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceOutputV2;
import evvero.mobile.modules.locationdetail.businessin.BusinessInActivityV2;
import evvero.mobile.modules.locationdetail.erp.ErpDetailActivityV2;
import evvero.mobile.modules.locationdetail.expresswayexit.ExpressWayExitActivityV2;
import evvero.mobile.modules.locationdetail.trafficcam.TrafficCameraLocationDetailActivityV2;
import evvero.mobile.modules.map.MapActivity;

class FavoriteCellOffline extends SdRecyclerViewItem<FavoriteCellOffline.ViewHolder>
{

    /**
     * Every listener and binding reads this favorite, so it is fixed at construction.
     */
    private final FavoriteListServiceOutput mData;
    private Context mContext;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener callbuttonClickListener;

    FavoriteCellOffline(FavoriteListServiceOutput data, Context context)
    {
        super();

        this.mData = data;
        this.mContext = context;
        // Each typeID is checked by its own if. The values are distinct, so at most one branch
        // runs, and a typeID that matches none does nothing on tap.
        itemClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens the map pinned at the favorite's coordinates, passing Object.class as the
                // pin activity class extra.
                if (mData.typeID == 20160824)
                {
                    Intent intent = new Intent(mContext, MapActivity.class);
                    intent.putExtra("pinActivityClass", Object.class);
                    intent.putExtra("pinLongitude", mData.longitude);
                    intent.putExtra("pinLatitude", mData.latitude);
                    mContext.startActivity(intent);
                }
                if (mData.typeID == 1)
                {
                    // Type 1 opens BusinessInActivityV2 unless the categoryID is one of the four
                    // with a dedicated screen. mData is passed as a Parcelable, so type-1 records
                    // must implement it or the cast throws ClassCastException.
                    Class<?> directedClass = BusinessInActivityV2.class;
                    if (mData.categoryID == 1118)
                    {
                        directedClass = TrafficCameraLocationDetailActivityV2.class;
                    } else if (mData.categoryID == 93)
                    {
                        directedClass = BusArrivalActivityV2.class;
                    } else if (mData.categoryID == 29)
                    {
                        directedClass = ExpressWayExitActivityV2.class;
                    } else if (mData.categoryID == 28)
                    {
                        directedClass = ErpDetailActivityV2.class;
                    }
                    Intent intent = new Intent(mContext, directedClass);
                    intent.putExtra("data", (Parcelable) mData);
                    mContext.startActivity(intent);
                }
                if (mData.typeID == 3)
                {
                    // Type-3 records are cast to DirectionFavoriteListServiceOutput, so a type-3
                    // favorite of any other class throws ClassCastException. The start and end
                    // points are copied into the string-keyed hashData maps that
                    // startActivityDirection takes as source and destination.
                    DirectionFavoriteListServiceOutput output = (DirectionFavoriteListServiceOutput) mData;
                    LocationBusinessServiceOutput source = new LocationBusinessServiceOutput();
                    source.hashData.put("pid", String.valueOf(output.startPlaceId));
                    source.hashData.put("aid", String.valueOf(output.startAddressId));
                    source.hashData.put("v", output.startVenue);
                    source.hashData.put("a", output.startAddress);
                    source.hashData.put("x", String.valueOf(output.startLongitude));
                    source.hashData.put("y", String.valueOf(output.startLatitude));
                    LocationBusinessServiceOutput dest = new LocationBusinessServiceOutput();
                    dest.hashData.put("pid", String.valueOf(output.endPlaceId));
                    dest.hashData.put("aid", String.valueOf(output.endAddressId));
                    dest.hashData.put("v", output.endVenue);
                    dest.hashData.put("a", output.endAddress);
                    dest.hashData.put("x", String.valueOf(output.endLongitude));
                    dest.hashData.put("y", String.valueOf(output.endLatitude));

                    SDActivityHelper.startActivityDirection(mContext, source, dest, false);
                    return;
                }
                if (mData.typeID == 2)
                {
                    SDActivityHelper.startBusinessDetailActivity(mContext, mData);
                }
                if (mData.typeID == 11)
                {
                    SDActivityHelper.startActivityBusinessListing(mContext, mData);
                }

                if (mData.typeID == 18)
                {
                    // Only the bus number and country code are copied into a fresh
                    // BusArrivalServiceOutputV2 for the route screen.
                    BusArrivalServiceOutputV2 output = new BusArrivalServiceOutputV2();
                    output.busNumber = mData.busNumbers;
                    output.countryCode = mData.countryCode;
                    SDActivityHelper.startActivityBusRoute(mContext, output, null);
                }
            }
        };

        callbuttonClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // With CALL_PHONE granted, ACTION_CALL places the call at once. Otherwise
                // ACTION_DIAL opens the dialer with the number filled in, which needs no
                // permission.
                final String phonenum = mData.phoneNumber;
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phonenum));
                if (PermissionManager.isAllowed(mContext, Manifest.permission.CALL_PHONE))
                {
                    i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonenum));
                }
                mContext.startActivity(i);
            }
        };
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder)
    {
        // Holders are recycled between rows, so each view state is set on every call; anything
        // left unset would keep the previous row's value. The detail and sub-detail labels are
        // always hidden in this cell.
        viewHolder.detailLabel.setVisibility(View.GONE);
        viewHolder.subDetailLabel.setVisibility(View.GONE);

        // Listeners are rebound on every bind so that a recycled holder sends taps to this row's
        // favorite.
        viewHolder.backgroundLayout.setOnClickListener(itemClickListener);
        viewHolder.callButton.setOnClickListener(callbuttonClickListener);



        // With an address, the line is shown. Without one it stays visible only for types 3, 11,
        // 18 and 20160824, whose text is replaced further down.
        if (mData.address != null)
        {
            viewHolder.addressLabel.setText(mData.address);
            viewHolder.addressLabel.setVisibility(View.VISIBLE);
        } else
        {
            viewHolder.addressLabel.setText("");
            viewHolder.addressLabel.setVisibility(mData.typeID == 3 || mData.typeID == 11 || mData.typeID == 18
                    || mData.typeID == 20160824 ? View.VISIBLE : View.GONE);
        }

        // If there is no saved name, the title is cleared.
        if (mData.saveName != null) viewHolder.titleLabel.setText(mData.saveName);
        else viewHolder.titleLabel.setText("");
        // Type 2 uses imageURL and type 1 uses siteBannerURL, each falling back to a bundled
        // resource URI when its URL is null. Any other type gets an empty URI, which clears an
        // image a recycled holder may still show.
        if (mData.typeID == 2)
        {
            if (mData.imageURL != null)
            {
                viewHolder.iconButton.setImageURI(Uri.parse(mData.imageURL));
            } else
            {
                viewHolder.iconButton.setImageURI(Uri.parse("res:/2131165356"));
            }
        } else if (mData.typeID == 1)
        {
            if (mData.siteBannerURL != null)
            {
                viewHolder.iconButton.setImageURI(Uri.parse(mData.siteBannerURL));
            } else
            {
                viewHolder.iconButton.setImageURI(Uri.parse("res:/2131165722"));
            }
        } else
        {
            viewHolder.iconButton.setImageURI("");
        }

        // The button shows only when a phone number exists, and the next check hides it for types
        // 3, 11 and 18 in any case. For example, a type-11 record with a phone number gets no call
        // button.
        if (mData.phoneNumber != null)
        {
            viewHolder.callButton.setVisibility(View.VISIBLE);
        } else
        {
            viewHolder.callButton.setVisibility(View.GONE);
        }
        if (mData.typeID == 3 || mData.typeID == 11 || mData.typeID == 18)
        {
            viewHolder.callButton.setVisibility(View.GONE);
        }
        // These fixed texts override any address set above, so a type-18 favorite that has an
        // address still reads View bus route. Types 1 and 2 keep their address or empty text.
        if (mData.typeID == 18)
        {
            viewHolder.addressLabel.setText("View bus route");
        } else if (mData.typeID == 3)
        {
            viewHolder.addressLabel.setText("View direction");
        } else if (mData.typeID == 11)
        {
            viewHolder.addressLabel.setText("See all listing for directory");
        } else if (mData.typeID == 20160824)
        {
            viewHolder.addressLabel.setText("See location");
        }

    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent)
    {
        // Passes false so the view is not attached to the parent at inflation.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected int getViewId()
    {
        return R.layout.cell_location_business_offline;
    }

    /**
     * Looks up the row's views once per inflated layout. Note that addressLabel is bound to the
     * AboutUsLabel view.
     */
    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder
    {
        //UI Elements
        SimpleDraweeView iconButton;
        ImageButton callButton;
        TextView titleLabel;
        TextView addressLabel;
        TextView detailLabel;
        TextView subDetailLabel;
        LinearLayout backgroundLayout;

        public ViewHolder(View itemView)
        {
            super(itemView);

            titleLabel = (TextView) itemView.findViewById(R.id.TitleLabel);
            addressLabel = (TextView) itemView.findViewById(R.id.AboutUsLabel);
            iconButton = (SimpleDraweeView) itemView.findViewById(R.id.IconButton);
            detailLabel = (TextView) itemView.findViewById(R.id.DetailLabel);
            subDetailLabel = (TextView) itemView.findViewById(R.id.SubdetailLabel);
            callButton = (ImageButton) itemView.findViewById(R.id.imageButtonCall);
            backgroundLayout = (LinearLayout) itemView.findViewById(R.id.BackgroundLayout);
        }
    }
}
