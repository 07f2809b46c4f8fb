/*
 * Shows a business's ad promotion HTML in a WebView. Each bind sets a client that makes the layout
 * visible once the page finishes. It loads the promotion only when it is present. The holder looks
 * up the layout and the WebView once, when it is created.
 */
package evvero.mobile.modules.businessdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

public class BusinessAdPromotionCell extends SdRecyclerViewItem<BusinessAdPromotionCell.ViewHolder> {

    private LocationBusinessServiceOutput mData;

    public BusinessAdPromotionCell(LocationBusinessServiceOutput data) {
        this.mData = data;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_ad_promotion;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

        final ViewHolder viewHolder = holder;

        // A new client per bind captures this holder, so the layout that becomes visible belongs
        // to the holder that loaded the page.
        holder.webViewAdPromotion.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                viewHolder.mainLayout.setVisibility(View.VISIBLE);
            }

        });

        // When the promotion is null or empty, nothing is loaded. The finish callback then never
        // runs, so nothing here makes the layout visible.
        if(mData.adPromotion != null && mData.adPromotion.length() > 0) {

            holder.webViewAdPromotion.loadDataWithBaseURL(null, mData.adPromotion, "text/html", "UTF-8", null);

        }
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public LinearLayout mainLayout;
        public WebView webViewAdPromotion;

        public ViewHolder(View itemView) {

            super(itemView);

            mainLayout = itemView.findViewById(R.id.layout_ad_promotion);
            webViewAdPromotion = itemView.findViewById(R.id.webView_ad_promotion);

        }
    }
}
