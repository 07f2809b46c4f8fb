/*
 * Loads a location's prayer times from PrayerTimeService when the cell is bound. It adds one text
 * row per time to its layout, then a divider, and hides the loading text. The loaded flag is set
 * only on success, so a failed request is tried again on the next bind while a successful one is
 * not repeated. Either result is reported through PrayerTimeCallback, once for each request that
 * completes.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.PrayerTimeService;
import evvero.mobile.modules.locationdetail.businessin.service.PrayerTimeServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.PrayerTimeServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

class PrayerTimeCell extends SdRecyclerViewItem<PrayerTimeCell.ViewHolder> {
    /**
     * Becomes true only after a successful load and gates onPopulateViewHolder; a failure leaves
     * it false.
     */
    private boolean isLoaded = false;
    private Context mContext;
    private LocationBusinessServiceOutput mData;
    private PrayerTimeCallback mCallback;
    private PrayerTimeService prayerTimeService;

    PrayerTimeCell(Context context, LocationBusinessServiceOutput data, PrayerTimeCallback callback) {
        mContext = context;
        mData = data;
        mCallback = callback;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(getViewId(), viewGroup, false));
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        // Without this check every rebind would add another full set of rows to mainLayout, since
        // rows are only ever added and never cleared.
        if (!isLoaded) {
            downloadPrayerTime(holder);
        }
    }

    private void downloadPrayerTime(final ViewHolder holder) {

        // Any earlier request is aborted and dropped first, so the cell holds at most one.
        if (prayerTimeService != null) {
            prayerTimeService.abort();
            prayerTimeService = null;
        }

        PrayerTimeServiceInput input = new PrayerTimeServiceInput(mData.countryCode, mData.placeID, mData.addressID);
        prayerTimeService = new PrayerTimeService(input) {
            @Override
            public void onSuccess(SDHttpServiceOutput<PrayerTimeServiceOutput> output) {
                super.onSuccess(output);

                // List.remove(int) drops the entry at index 5, the sixth, so it is never shown. A
                // reply with fewer than six entries makes it throw IndexOutOfBoundsException.
                output.childs.remove(5);
                for(PrayerTimeServiceOutput data : output.childs){
                    TextView timeTextView = new TextView(mContext);
                    // Each row reads "name: time"; for example name "A" and time "05:40" give "A:
                    // 05:40".
                    timeTextView.setText(data.name + ": " + data.time);
                    holder.mainLayout.addView(timeTextView);
                }

                // A view built in code takes no size from its style, so the style's 1dp height is
                // given here.
                View view = new View(mContext, null, 0, R.style.Divider);
                // The int cast cuts off the fraction: 1dp is 2 px at density 2.0, and at density
                // 1.5 it is 1.5 px, cut to 1.
                holder.mainLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics()));
                holder.loadingText.setVisibility(View.GONE);

                mCallback.onPrayerTimeLoaded();
                // The flag is set after the callback, so code run from onPrayerTimeLoaded still
                // sees the cell as not loaded.
                isLoaded = true;
            }

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
                // The loading text stays visible with this message. The flag stays false, so the
                // next bind tries again.
                holder.loadingText.setText("No data available.");
                mCallback.onPrayerTimeLoaded();
            }
        };
        prayerTimeService.executeAsync();
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder{

        private LinearLayout mainLayout;
        private TextView loadingText;

        public ViewHolder(View view) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
            loadingText = (TextView) view.findViewById(R.id.loading_text);
        }
    }

    @Override
    protected int getViewId() {
        return(R.layout.cell_prayer_time);
    }

    /**
     * Called after each request completes, whether it succeeded or failed.
     */
    interface PrayerTimeCallback {
        void onPrayerTimeLoaded();
    }
}
