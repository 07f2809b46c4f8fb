/*
 * Builds one list row for a bus service at a stop and fills it from a BusArrivalServiceOutputV2
 * result. Tapping the row opens the route screen. The bell icon calls OnTapNotification with
 * either onTap or onQueue. The public activeNotification flag is shared between binds and taps.
 * This class only ever sets it to true, so it must be set back to false from outside before a
 * later tap can reach onTap again.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceOutputV2;

public class BusArrivalItem extends SdRecyclerViewItem<BusArrivalItem.ViewHolder> {

    private final Context mContext;
    private final BusArrivalServiceOutputV2 mData;
    /**
     * Passed unchanged to onTap, but prefixed with "B" when the route screen is opened.
     */
    private String busStopId;
    /**
     * Holds the adjusted position, which is reported to onTap as the row position.
     */
    private int pos;
    /**
     * True while a set or remove request from this row is outstanding. It routes further bell taps
     * to onQueue instead of onTap.
     */
    public boolean activeNotification;
    /**
     * The boolean argument of onTap is true to set an alert and false to remove it. This class
     * always passes 0 for segment and "" for token.
     */
    public interface OnTapNotification{ void onTap(String serviceNo, String busStopId, int position, boolean hasSetNotification, int segment, String token); void onQueue();}
    public OnTapNotification onTapNotification;

    public BusArrivalItem(Context context,
                          BusArrivalServiceOutputV2 data,
                          String busStopId,
                          int pos,
                          OnTapNotification onTapNotification) {
        this.mContext = context;
        this.mData = data;
        this.busStopId = busStopId;
        // positions below 5 are shifted down by one
        if (pos < 5){
            this.pos = pos - 1;
        }else{
            this.pos = pos;
        }
        // Starting false means the first bell tap on a new item always goes to onTap.
        this.activeNotification = false;
        this.onTapNotification = onTapNotification;
    }

    @Override
    protected int getViewId() {
        // createViewHolder inflates this layout for each new row.
        return R.layout.cell_bus_arrival;
    }

    /**
     * Create ViewHolder instance
     */
    @Override
    public BusArrivalItem.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout parameters and attaching the
        // row is left to the caller.
        final View view = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);
        return new BusArrivalItem.ViewHolder(view);
    }

    /**
     * Populate the view holder
     */
    @Override
    protected void onPopulateViewHolder(BusArrivalItem.ViewHolder holder) {
        // Opens the route screen with the stop id prefixed, so a busStopId of "12345" is sent as
        // "B12345".
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDActivityHelper.startActivityBusRoute(mContext, mData, "B" + busStopId);
            }
        });

        // Each bind starts from placeholder text and a hidden bell. This way nothing from an
        // earlier bind of the same holder survives unless the branches below set it again.
        holder.labelNextBus.setText("Loading ...");
        holder.labelSubSequentBus.setText("Loading...");
        holder.notification.setVisibility(View.GONE);

        // A null value means the data has not arrived yet. An empty string means it arrived with
        // no value and is shown as "N/A".
        if (mData.subsequentBus == null) {
            // Loading data
            holder.labelSubSequentBus.setText("Subsequent Bus: Loading...");

            holder.labelSubSequentBus.setTextColor(mContext.getResources().getColor(R.color.gray));
        } else if (mData.subsequentBus.length() > 0) {
            holder.labelSubSequentBus.setText("Subsequent Bus: " + mData.subsequentBus);
            // Any text containing "Not", "N/A" or a hyphen is drawn in the disabled colour. Note
            // that a hyphen anywhere in the text also triggers this.
            if (mData.subsequentBus.contains("Not") || mData.subsequentBus.contains("N/A") || mData.subsequentBus.contains("-")) {
                holder.labelSubSequentBus.setTextColor(mContext.getResources().getColor(R.color.gray_disabled));
            } else {
                holder.labelSubSequentBus.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
        } else {
            holder.labelSubSequentBus.setText("Subsequent Bus: N/A");
            holder.labelSubSequentBus.setTextColor(mContext.getResources().getColor(R.color.gray_disabled));
        }

        // The same null, non-empty and empty split as for the subsequent bus applies here. Only
        // the non-empty case makes the bell visible.
        if (mData.nextBus == null) {
            // Loading data
            holder.labelNextBus.setText("Loading...");
            holder.labelNextBus.setTextColor(mContext.getResources().getColor(R.color.gray));
        } else if (mData.nextBus.length() > 0) {
            holder.labelNextBus.setText(mData.nextBus);
            holder.notification.setVisibility(View.VISIBLE);
            // The disabled check runs before the arriving check. So text such as "Not Arriving"
            // ends up grey, not green.
            if (mData.nextBus.contains("Not") || mData.nextBus.contains("N/A") || mData.nextBus.contains("-")) {
                holder.labelNextBus.setTextColor(mContext.getResources().getColor(R.color.gray_disabled));
            } else if (mData.nextBus.contains("Arriving") || mData.nextBus.contains("Arrived")) {
                holder.labelNextBus.setTextColor(mContext.getResources().getColor(R.color.green_direction));
            } else {
                // Any other non-empty time text, for example "5 min", is drawn in black.
                holder.labelNextBus.setTextColor(mContext.getResources().getColor(android.R.color.black));
            }
        } else {
            holder.labelNextBus.setText("N/A");
            holder.labelNextBus.setTextColor(mContext.getResources().getColor(R.color.gray_disabled));
        }


        holder.labelBusNumber.setText(mData.busNumber);

        // Load values 2 and 3 both read "Standing" and differ only in colour and background,
        // orange versus red. Any other value hides the badge.
        if (mData.nextBusLoad == 2) {
            holder.labelBusLoad.setText("Standing");
            holder.labelBusLoad.setTextColor(ContextCompat.getColor(mContext, R.color.yellow_direction));
            holder.labelBusLoad.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bus_type_rounded_corner_orange));
            holder.labelBusLoad.setVisibility(View.VISIBLE);
        } else if (mData.nextBusLoad == 3) {
            holder.labelBusLoad.setText("Standing");
            holder.labelBusLoad.setTextColor(ContextCompat.getColor(mContext, R.color.red_direction));
            holder.labelBusLoad.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bus_type_rounded_corner_red));
            holder.labelBusLoad.setVisibility(View.VISIBLE);
        }else{
            holder.labelBusLoad.setVisibility(View.GONE);
        }

        // The codes are matched ignoring case, so "sd", "SD" and "Sd" all give "Single Deck". An
        // unmatched code shows the raw busType text and changes only the text.
        if(mData.busTypeNew.equalsIgnoreCase("SD")) {
            holder.labelBusType.setText("Single Deck");
            holder.labelBusType.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            holder.labelBusType.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bus_type_rounded_corner));
        }else if(mData.busTypeNew.equalsIgnoreCase("DD")) {
            holder.labelBusType.setText("Double Deck");
            holder.labelBusType.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            holder.labelBusType.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bus_type_rounded_corner));
        }else if(mData.busTypeNew.equalsIgnoreCase("BD")) {
            holder.labelBusType.setText("Bendy");
            holder.labelBusType.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            holder.labelBusType.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bus_type_rounded_corner));
        }else{
            holder.labelBusType.setText(mData.busType);
        }

        // The bell is wired only when nextBus has more than one character. A one-character value
        // such as "-" leaves the bell visible with no icon or listener set in this bind.
        if (holder.notification.getVisibility() == View.VISIBLE && mData.nextBus != null && mData.nextBus.length() > 1) {

            // The off icon is set first and then replaced when mData.notification is true. This
            // ensures a rebound holder never keeps an on icon from an earlier bind.
            holder.notification.setImageDrawable(mContext.getDrawable(R.drawable.ic_notification_off));
            if (mData.notification) {
                holder.notification.setImageDrawable(mContext.getDrawable(R.drawable.ic_notification_on));
            }
            holder.notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These fields are read again when the tap happens, so the check uses mData's
                    // values at tap time, not at bind time.
                    if (mData.nextBus != null && mData.nextBus.length() > 1) {
                        // mData.notification decides the direction of the request: false asks to
                        // set an alert, and true asks to remove it.
                        if (!mData.notification) { // Set notification
                            if (!activeNotification) { // Set notification
                                // The flag is set before calling onTap. Any tap that arrives
                                // before it is cleared then goes to onQueue.
                                activeNotification = true;
                                onTapNotification.onTap(mData.busNumber, busStopId, pos, true, 0, "");
                            } else { // process notification in queue
                                onTapNotification.onQueue();
                            }

                        } else {
                            if (!activeNotification) { // Remove notification
                                activeNotification = true;
                                onTapNotification.onTap(mData.busNumber, busStopId, pos, false, 0, "");
                            } else {// process notification in queue
                                onTapNotification.onQueue();
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * An inner, non-static class, so each holder keeps a reference to the BusArrivalItem that
     * created it.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public LinearLayout mainLayout;
        public TextView labelBusNumber;
        public TextView labelBusType;
        public TextView labelNextBus;
        public TextView labelSubSequentBus;
        public ImageView notification;
        public TextView labelBusLoad;

        /**
         * Each view is looked up once per inflated row. A field stays null if the layout lacks its
         * id.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.layout_bus_arrival_container);
            labelBusNumber = itemView.findViewById(R.id.text_view_bus_number);
            labelBusType = itemView.findViewById(R.id.text_view_bus_type);
            labelNextBus = itemView.findViewById(R.id.text_view_next_bus);
            labelSubSequentBus = itemView.findViewById(R.id.text_view_subsequent_bus);
            notification = itemView.findViewById(R.id.imageview_notification);
            labelBusLoad = itemView.findViewById(R.id.text_view_bus_load);
        }

    }

}
