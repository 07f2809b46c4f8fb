/*
 * A collapsible "Car Park" list row whose expanded area holds a link to the feedback screen. Bind
 * wires the header text and arrow to toggle the expandable layout, turns the arrow, and records
 * open or closed state per position in the shared SparseBooleanArray. The link opens
 * SendFeedbackActivity with feedbackFor and a false "showMenuButton" extra.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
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
import evvero.mobile.modules.settings.sendfeedback.SendFeedbackActivity;

public class CarParkRateNotAvailableCellExpandable extends SdRecyclerViewItemExpandable<CarParkRateNotAvailableCellExpandable.ViewHolder> {

    public String feedbackFor;
    /**
     * Used both for colours and to start the feedback activity, which is started without
     * FLAG_ACTIVITY_NEW_TASK, so it should be an Activity context.
     */
    public Context context;

    public CarParkRateNotAvailableCellExpandable(Context context, String feedbackFor) {
        this.context = context;
        this.feedbackFor = feedbackFor;
    }

    @Override
    public boolean canReload() {
        return false;
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_car_park_rate_not_available_expandable;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder, int position, SparseBooleanArray expandState) {
        // A non-recyclable holder is not reused by RecyclerView for another item.
        holder.setIsRecyclable(false);
        holder.textView.setText("Car Park");
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        holder.expandableLayout.setInRecyclerView(true);
        holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        holder.expandableLayout.setInterpolator(Utils.createInterpolator(8));
        // Positions never stored read as false, so the row starts collapsed.
        holder.expandableLayout.setExpanded(expandState.get(position));
        // onPreOpen and onPreClose update the arrow and expandState before the animation runs, so
        // a rebind during the animation shows the target state.
        holder.expandableLayout.setListener(new ExpandableLayoutListener() {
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
            public void onAnimationEnd() {
            }

            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onOpened() {
            }
        });
        // Restores the arrow angle without animation: 180 when expanded, 0 when collapsed.
        holder.buttonLayout.setRotation(expandState.get(position) ? 180f : 0f);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarParkRateNotAvailableCellExpandable.this.onClickButton(holder.expandableLayout);
            }
        });

        holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarParkRateNotAvailableCellExpandable.this.onClickButton(holder.expandableLayout);
            }
        });

        // feedbackFor is read when the link is clicked, not when the row is bound, so the public
        // field's value at that moment is what gets sent.
        holder.post_car_park_rates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SendFeedbackActivity.class);
                intent.putExtra("showMenuButton", false);
                intent.putExtra("feedbackFor",feedbackFor);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Toggling fires the listener's onPreOpen or onPreClose, which keep the arrow and expandState
     * in step.
     */
    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    /**
     * Animates the rotation property over 300 ms, using the same interpolator setting as the
     * expandable layout.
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


    /**
     * The views are looked up once, when the holder is created, and are reused on every bind.
     */
    public class ViewHolder extends SdRecyclerViewAdapterExpandable.ViewHolder {
        public TextView textView;
        public RelativeLayout buttonLayout;
        public TextView post_car_park_rates;
        public ExpandableLinearLayout expandableLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            buttonLayout = itemView.findViewById(R.id.button);
            expandableLayout =  itemView.findViewById(R.id.expandableLayout);
            post_car_park_rates = itemView.findViewById(R.id.post_car_park_rates);
        }
    }
}
