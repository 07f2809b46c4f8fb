package evvero.mobile.modules.direction;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one travel-mode tile of DirectionRouteSummary.
 */
public class DirectionOverviewViewHolder {
    public ImageView icon;
    public TextView titleLabel;
    public TextView detailLabel;
    public TextView subDetailLabel;
}
