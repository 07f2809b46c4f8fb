/*
 * A list row shown when no car-park rate is available; tapping its clickable area opens the
 * feedback screen. The click listener is built once in the constructor from the given context and
 * attached to the holder's view on each bind. The extra passed with the intent is a fixed false
 * value under the key "showMenuButton".
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.settings.sendfeedback.SendFeedbackActivity;

class CarParkRateNotAvailableCell extends SdRecyclerViewItem<CarParkRateNotAvailableCell.ViewHolder> {
    private View.OnClickListener onClickListener;

    /**
     * The context starts an activity without FLAG_ACTIVITY_NEW_TASK, so it should be an Activity
     * context.
     */
    CarParkRateNotAvailableCell(final Context context) {
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SendFeedbackActivity.class);
                intent.putExtra("showMenuButton", false);
                context.startActivity(intent);
            }
        };
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // Every bind attaches the same listener instance, so rebinding does not create new
        // listeners.
        holder.clickableView.setOnClickListener(onClickListener);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_car_park_rate_not_available;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        private View clickableView;

        public ViewHolder(View itemView) {
            super(itemView);
            clickableView = itemView.findViewById(R.id.layout_no_car_park_rate);
        }
    }
}
