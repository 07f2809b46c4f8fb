/*
 * Builds a recycler row that shows an offer's validity date, where a tap anywhere on the main
 * layout is passed to a callback supplied by the caller. The constructor stores the date text and
 * wraps the callback in one click listener, which each bind attaches to the looked-up layout. The
 * date string is shown exactly as given, without formatting.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessGetThisOfferCell extends SdRecyclerViewItem<BusinessGetThisOfferCell.ViewHolder> {
    /**
     * Written unchanged into the date text view on each bind; TextView shows a null value as empty
     * text.
     */
    private final String validDate;
    private View.OnClickListener onClickListener;
    private Context context;

    public BusinessGetThisOfferCell(Context context, String validDate, final Listener callback) {
        this.context = context;
        this.validDate = validDate;

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback may be null, in which case a tap does nothing.
                if (callback != null) {
                    callback.onMainLayoutClicked();
                }
            }
        };
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getViewId(), parent, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // The listener and text are set on every bind, because a holder may be reused for another
        // bind.
        holder.mainLayout.setOnClickListener(onClickListener);
        holder.textViewOfferValidDate.setText(validDate);
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_get_this_offer;
    }

    public interface Listener {
        void onMainLayoutClicked();
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public TextView textViewOfferValidityTitle;
        public TextView textViewOfferValidDate;
        public LinearLayout mainLayout;

        public ViewHolder(View view) {
            super(view);

            // The title view is looked up but never set in this class, so its text comes from the
            // layout.
            textViewOfferValidityTitle = (TextView) view.findViewById(R.id.textViewOfferValidityTitle);
            textViewOfferValidDate = (TextView) view.findViewById(R.id.textView_offer_valid_date);
            mainLayout = (LinearLayout) view.findViewById(R.id.layout_GetThisOffer);

        }
    }
}
