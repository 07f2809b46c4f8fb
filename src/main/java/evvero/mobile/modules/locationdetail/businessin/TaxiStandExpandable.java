/*
 * Builds one expandable row in a recycler list that shows how many taxis are available and nearby
 * for a location. A header text and a rotating arrow toggle an ExpandableLinearLayout, and the
 * open or closed state of each position is kept in the adapter's SparseBooleanArray. On the first
 * bind, and on every later bind until isLoaded is set, a posted runnable starts downloadTaxiStand.
 * That method fills the holder's four text views from the first child of the TaxiStandService
 * response. An empty response or a failure gets one more request before zeros are shown, and each
 * finished path calls initLayout again and sets isLoaded.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.View;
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
import evvero.mobile.modules.locationdetail.businessin.service.TaxiStandService;
import evvero.mobile.modules.locationdetail.businessin.service.TaxiStandServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.TaxiStandServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class TaxiStandExpandable extends SdRecyclerViewItemExpandable<TaxiStandExpandable.ViewHolder> {

    //region properties
    public final Context context;
    /**
     * Becomes true once counts or the zero fallback have been written into the holder; while it is
     * false, each bind posts a new download.
     */
    private boolean isLoaded = false;
    /**
     * Number of retries spent on the current load. It is reset to 0 before the first request, so
     * one load sends at most two requests.
     */
    private int downloadSteps = 0;
    private LocationBusinessServiceOutput mData;
    /**
     * The request in flight, kept so that starting another one can abort it first.
     */
    private TaxiStandService taxiStandService;
    private ExpandableLinearLayout expandableLinearLayout;
    //endregion

    //region constructor
    public TaxiStandExpandable(Context tContext, LocationBusinessServiceOutput data) {
        context = tContext;
        mData = data;
    }

    //endregion

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder, final int position, final SparseBooleanArray expandState) {

        holder.setIsRecyclable(false);
        //set header text
        holder.textView.setText("Taxi Availability");

        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        holder.setIsRecyclable(false);
        expandableLinearLayout = holder.expandableLayout;
        holder.expandableLayout.setInRecyclerView(true);
        holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        holder.expandableLayout.setInterpolator(Utils.createInterpolator(8));

        // A position missing from the SparseBooleanArray reads as expanded, so the row starts open.
        holder.expandableLayout.setExpanded(expandState.get(position, true));

        // onPreOpen and onPreClose write the new state back into expandState before the animation
        // runs, so a later bind of the same position restores it. Each of them also spins the
        // arrow between 0 and 180 degrees.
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

        // Sets the arrow with no animation so it matches the restored state; for example, an
        // unseen position reads as expanded and gets 180 degrees.
        holder.buttonLayout.setRotation(expandState.get(position, true) ? 180f : 0f);
        // The header text and the arrow both toggle the same layout.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton(holder.expandableLayout);
            }
        });
        holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton(holder.expandableLayout);
            }
        });

        // initLayout runs now and again inside the posted runnable, which runs after this bind
        // returns. The download starts only from that runnable.
        if (!isLoaded) {
            holder.expandableLayout.initLayout();
            holder.expandableLayout.post(new Runnable() {
                @Override
                public void run() {
                    holder.expandableLayout.initLayout();
                    // Gives each new load its own single retry.
                    downloadSteps = 0;
                    downloadTaxiStand(holder);
                }
            });
        }

    }


    //region methods
    private void downloadTaxiStand(final ViewHolder holder) {
        // Aborts any request still held before a new one is built. The retry paths in the
        // callbacks also pass through here.
        if (taxiStandService != null) {
            taxiStandService.abort();
            taxiStandService = null;
        }
        // The query uses the location's country code, place id, address id and category id from
        // the data passed to the constructor.
        TaxiStandServiceInput serviceInput = new TaxiStandServiceInput(mData.countryCode,
                mData.placeID,
                mData.addressID,
                mData.categoryID);

        taxiStandService = new TaxiStandService(serviceInput) {
            @Override
            public void onSuccess(SDHttpServiceOutput<TaxiStandServiceOutput> output) {
                super.onSuccess(output);
                // Only the first child is read, even if the response holds more.
                if (output.childs.size() > 0) {
                    TaxiStandServiceOutput taxiStandServiceOutput = output.childs.get(0);
                    taxiStandServiceOutput.populateData();
                    taxiStandServiceOutput.getTaxiAvailable();

                    holder.taxi_available.setText(taxiStandServiceOutput.taxi_available);
                    // The count text is parsed as an int. For example, "3" turns the label into
                    // "Taxi Available (" plus taxi_range_available plus "m)" in black bold, while
                    // "0" leaves the plain label in gray.
                    if (Integer.parseInt(taxiStandServiceOutput.taxi_available) > 0) {
                        holder.taxi_available_text.setText("Taxi Available (" + taxiStandServiceOutput.taxi_range_available+"m)");
                        changeTextToBlack(holder.taxi_available);
                        changeTextToBlack(holder.taxi_available_text);
                    } else {
                        holder.taxi_available_text.setText("Taxi Available");
                        changeTextToGray(holder.taxi_available);
                        changeTextToGray(holder.taxi_available_text);
                    }

                    holder.taxi_nearby.setText(taxiStandServiceOutput.taxi_nearby);
                    if (Integer.parseInt(taxiStandServiceOutput.taxi_nearby) > 0) {
                        holder.taxi_nearby_text.setText("Taxi Nearby (" + taxiStandServiceOutput.taxi_range_nearby+"m)");
                        changeTextToBlack(holder.taxi_nearby);
                        changeTextToBlack(holder.taxi_nearby_text);

                    } else {
                        holder.taxi_nearby_text.setText("Taxi Nearby");
                        changeTextToGray(holder.taxi_nearby);
                        changeTextToGray(holder.taxi_nearby_text);

                    }
                    // Re-measures the expandable body now that the texts have changed, then marks
                    // the load done.
                    holder.expandableLayout.initLayout();
                    isLoaded = true;
                } else {
                    // retry once before showing empty values
                    if (downloadSteps < 1) {
                        downloadSteps++;
                        // An empty response uses the same retry budget as a failure, because both
                        // paths read downloadSteps. An empty response followed by a failure
                        // therefore ends in the zero fallback.
                        holder.expandableLayout.initLayout();
                        downloadTaxiStand(holder);
                    } else {
                        holder.taxi_available.setText("0");
                        holder.taxi_available_text.setText("Taxi Available");
                        changeTextToGray(holder.taxi_available);
                        changeTextToGray(holder.taxi_available_text);

                        holder.taxi_nearby.setText("0");
                        holder.taxi_nearby_text.setText("Taxi Nearby");
                        changeTextToGray(holder.taxi_nearby);
                        changeTextToGray(holder.taxi_nearby_text);

                        holder.expandableLayout.initLayout();
                        isLoaded = true;
                    }
                }

            }

            @Override
            public void onFailed(Exception ex) {
                super.onFailed(ex);
                // On the first failure downloadSteps goes from 0 to 1 and the request is sent
                // again. A second failure finds 1, which is not below 1, so it shows zeros.
                if (downloadSteps < 1) {
                    downloadSteps++;
                    downloadTaxiStand(holder);
                } else {
                    holder.taxi_available.setText("0");
                    holder.taxi_available_text.setText("Taxi Available");
                    changeTextToGray(holder.taxi_available);
                    changeTextToGray(holder.taxi_available_text);

                    holder.taxi_nearby.setText("0");
                    holder.taxi_nearby_text.setText("Taxi Nearby");
                    changeTextToGray(holder.taxi_nearby);
                    changeTextToGray(holder.taxi_nearby_text);

                    holder.expandableLayout.initLayout();
                    isLoaded = true;
                }
            }
        };
        // Returns at once; the overridden onSuccess or onFailed fills the holder later.
        taxiStandService.executeAsync();
    }


    private void changeTextToBlack(TextView textView) {
        textView.setTextColor(Color.parseColor("#000000"));
        // Passing the current typeface keeps the font family and changes only the style.
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

    }

    private void changeTextToGray(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
    }


    private void onClickButton(final ExpandableLayout expandableLayout) {
        // toggle fires the listener's onPreOpen or onPreClose, which updates expandState and
        // rotates the arrow.
        expandableLayout.toggle();
    }


    /**
     * Builds an animator on the view's "rotation" property that runs for 300 ms; callers must call
     * start themselves.
     */
    public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(8));
        return animator;
    }

    @Override
    public void showTop2Business() {

    }

    @Override
    public boolean canReload() {
        // Returns false, so this row reports that it cannot be reloaded.
        return false;
    }


    @Override
    protected int getViewId() {
        // The layout inflated for this row must contain every view id that the ViewHolder looks
        // up.
        return R.layout.cell_taxi_stand_expandable;
    }



    //endregion

    //region view holder
    public class ViewHolder extends SdRecyclerViewAdapterExpandable.ViewHolder {
        public TextView textView, taxi_available, taxi_available_text, taxi_nearby, taxi_nearby_text;
        public RelativeLayout buttonLayout;
        public ExpandableLinearLayout expandableLayout;


        /**
         * Looks up the header, the two count and label pairs, the arrow container and the
         * expandable body once for each inflated view.
         */
        public ViewHolder(View parent) {
            super(parent);
            textView = (TextView) parent.findViewById(R.id.textView);
            taxi_available = (TextView) parent.findViewById(R.id.taxi_available);
            taxi_available_text = (TextView) parent.findViewById(R.id.taxi_available_text);
            taxi_nearby = (TextView) parent.findViewById(R.id.taxi_nearby);
            taxi_nearby_text = (TextView) parent.findViewById(R.id.taxi_nearby_text);


            buttonLayout = (RelativeLayout) parent.findViewById(R.id.button);
            expandableLayout = (ExpandableLinearLayout) parent.findViewById(R.id.expandableLayout);
        }
    }
    //endregion
}
