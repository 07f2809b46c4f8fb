/*
 * Shows a small row with a caller-supplied description; a tap opens SendFeedbackActivity for the
 * given feedback subject, with the activity's menu button turned off.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.settings.sendfeedback.SendFeedbackActivity;

public class SendFeedbackCellSmall extends SdRecyclerViewItem<SendFeedbackCellSmall.ViewHolder> {
    private String textDescription;
    /**
     * Public, so it can be replaced before the row is bound; onPopulateViewHolder attaches
     * whatever value the field holds at that moment.
     */
    public View.OnClickListener onClickListener;

    public SendFeedbackCellSmall(final Context context, final String textDescription, final String feedbackFor) {
        this.textDescription = textDescription;

        // The listener keeps the context and feedbackFor passed to the constructor. It uses that
        // context to start the activity, not the context of the view that was tapped.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SendFeedbackActivity.class);
                // The extras "showMenuButton" (false) and "feedbackFor" (the subject given to this
                // cell) go to SendFeedbackActivity.
                intent.putExtra("showMenuButton", false);
                intent.putExtra("feedbackFor", feedbackFor);
                context.startActivity(intent);
            }
        };
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup viewGroup) {
        return super.createViewHolder(viewGroup);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

        holder.clickableView.setOnClickListener(onClickListener);
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder{
        View clickableView;
        TextView textViewDescription;
        public ViewHolder(View view) {
            super(view);
            clickableView = view.findViewById(R.id.layout_no_business);
            textViewDescription = view.findViewById(R.id.text_view_description);
            // The text is set once when the holder is built, reading the outer cell's field,
            // because the inner class has access to it.
            textViewDescription.setText(textDescription);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_in_no_business_v2_small;
    }
}
