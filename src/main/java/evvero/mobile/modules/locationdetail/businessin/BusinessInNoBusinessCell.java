/*
 * A placeholder row, shown instead of businesses, that offers a way to send feedback. The
 * constructor builds a listener from the given context that opens SendFeedbackActivity with
 * showMenuButton set to false. Each bind attaches that listener to the layout_no_business view.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.settings.sendfeedback.SendFeedbackActivity;

public class BusinessInNoBusinessCell extends SdRecyclerViewItem<BusinessInNoBusinessCell.ViewHolder>
{
    /**
     * Public, so it can be replaced before the row is bound; binding attaches whatever listener it
     * holds at that time.
     */
    public View.OnClickListener onClickListener;

    public BusinessInNoBusinessCell(final Context context){

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SendFeedbackActivity.class);
                // Sets the showMenuButton extra to false for the feedback screen to read.
                intent.putExtra("showMenuButton", false);
                context.startActivity(intent);
            }
        };
    }

    public BusinessInNoBusinessCell.ViewHolder createViewHolder(ViewGroup parent)
    {
        return super.createViewHolder(parent);
    }

    @Override
    protected int getViewId()
    {
        return R.layout.cell_business_in_no_business_v2;
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder
    {
        View clickableView;

        public ViewHolder(View itemView)
        {
            super(itemView);

            clickableView = itemView.findViewById(R.id.layout_no_business);
        }
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        holder.clickableView.setOnClickListener(onClickListener);
    }
}
