/*
 * Shows an expandable row headed "Today's Prayer Time(s)" whose body lists the prayer times loaded
 * from PrayerTimeService. Each bind reads the open or closed flag from the shared
 * SparseBooleanArray, turns the arrow to match, and makes both the header text and the arrow
 * toggle the ExpandableLinearLayout. A listener writes each open or close back into the same
 * array. The request is made again on each bind until one succeeds; its rows are added to
 * prayerTimeList and the expandable layout is initialised again to take them in.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListener;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.Utils;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapterExpandable;
import evvero.mobile.core.ui.SdRecyclerViewItemExpandable;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.PrayerTimeService;
import evvero.mobile.modules.locationdetail.businessin.service.PrayerTimeServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.PrayerTimeServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class PrayerTimeCellExpandable extends SdRecyclerViewItemExpandable<PrayerTimeCellExpandable.ViewHolder> {
    /**
     * Set only on success. It stops a rebind from fetching again and from adding duplicate rows to
     * prayerTimeList.
     */
    private boolean isLoaded = false;
    Context context;
    private LocationBusinessServiceOutput mData;
    private PrayerTimeService prayerTimeService;

    public PrayerTimeCellExpandable(Context context, LocationBusinessServiceOutput data){
        this.context = context;
        mData = data;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder, final int position, final SparseBooleanArray expandState) {

        // The request callback fills this holder later. Keeping it out of reuse keeps the rows on
        // this position's view.
        holder.setIsRecyclable(false);

        holder.textView.setText("Today's Prayer Time(s)");
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, (R.color.white)));

        holder.expandableLayout.setInRecyclerView(true);
        holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, (R.color.white)));
        holder.expandableLayout.setInterpolator(Utils.createInterpolator(8));
        // A position that was never toggled is not in the array, and get returns false for it, so
        // the row starts collapsed.
        holder.expandableLayout.setExpanded(expandState.get(position));
        // The state is written as the open or close animation starts, so a rebind during the
        // animation already sees the new state.
        holder.expandableLayout.setListener(new ExpandableLayoutListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
            }


            @Override
            public void onPreOpen() {
                createRotateAnimator(holder.buttonLayout, 0f, 180f).start();
                expandState.put(position, true);
            }

            @Override
            public void onPreClose() {
                createRotateAnimator(holder.buttonLayout, 180f, 0f).start();
                expandState.put(position, false);
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }
        });

        // This sets the arrow with no animation, to the same end angles the animators use: 180
        // when open and 0 when closed.
        holder.buttonLayout.setRotation(expandState.get(position) ? 180f : 0f);

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(holder.expandableLayout);
            }
        });

        holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(holder.expandableLayout);
            }
        });
        // The request is made only while nothing has loaded; after a failure the next bind tries
        // again.
        if (!isLoaded) {
            downloadPrayerTime(holder);
        }
    }

    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    /**
     * Replaces any earlier request with a new one for this location's country code, place ID and
     * address ID. The results go into prayerTimeList, not into the header.
     */
    private void downloadPrayerTime(final ViewHolder holder) {

        if (prayerTimeService != null) {
            prayerTimeService.abort();
            prayerTimeService = null;
        }

        PrayerTimeServiceInput input = new PrayerTimeServiceInput(mData.countryCode, mData.placeID, mData.addressID);
        prayerTimeService = new PrayerTimeService(input) {
            @Override
            public void onSuccess(SDHttpServiceOutput<PrayerTimeServiceOutput> output) {
                super.onSuccess(output);

                holder.loadingText.setVisibility(View.GONE);

                // List.remove(int) drops the entry at index 5, the sixth; with fewer than six
                // entries it throws IndexOutOfBoundsException.
                output.childs.remove(5);
                for(PrayerTimeServiceOutput data : output.childs){
                    TextView timeTextView = new TextView(context);
                    // Each row reads "name: time"; for example name "A" and time "05:40" give "A:
                    // 05:40".
                    timeTextView.setText(data.name + ": " + data.time);
                    holder.prayerTimeList.addView(timeTextView);
                }

                // Runs after the rows are added, so the expandable layout is set up with the new
                // content.
                holder.expandableLayout.initLayout();
                isLoaded = true;
            }

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
                // The loading text stays visible with this message, and isLoaded stays false.
                holder.loadingText.setText("No data available.");
            }
        };
        prayerTimeService.executeAsync();
    }

    /**
     * Builds an unstarted 300 ms animator on the arrow's "rotation" property; the open and close
     * handlers start it with opposite angles.
     */
    public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(8));
        return animator;
    }

    @Override
    public boolean canReload() {
        return false;
    }
  

    /**
     * Holds the header, the arrow, the expandable body, the list that receives the time rows, and
     * the loading text that success hides.
     */
    public class ViewHolder extends SdRecyclerViewAdapterExpandable.ViewHolder {
        public TextView textView;
        public RelativeLayout buttonLayout;
        public ExpandableLinearLayout expandableLayout;
        public LinearLayout prayerTimeList;
        private TextView loadingText;

        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
            buttonLayout = view.findViewById(R.id.button);
            expandableLayout = view.findViewById(R.id.expandableLayout);
            prayerTimeList = view.findViewById(R.id.prayerTimeList);
            loadingText = view.findViewById(R.id.loading_text);
        }
    }
    
    @Override
    public void showTop2Business() {

    }

	@Override
	protected int getViewId() {
		return(R.layout.cell_prayer_time_expandable);
	}
}
