/*
 * Shows a business's ad operating hours, which arrive as an HTML string, in a WebView. Each bind
 * sets a new client that makes the layout visible once the page finishes loading. When there are
 * no hours, nothing is loaded and the layout is hidden.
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

public class BusinessAdOperatingHoursCell extends SdRecyclerViewItem<BusinessAdOperatingHoursCell.ViewHolder> {

    private LocationBusinessServiceOutput mData;

    public BusinessAdOperatingHoursCell(LocationBusinessServiceOutput data) {

        this.mData = data;

    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_ad_operating_hours;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

        final ViewHolder viewHolder = holder;

        // A new client is made on each bind. It captures the holder being bound, so the finish
        // callback shows that holder's own layout.
        holder.webViewAdOperatingHours.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // The layout is made visible only after the HTML has finished loading, not when
                // the load starts.
                viewHolder.mainLayout.setVisibility(View.VISIBLE);

            }
        });

        // When there are no hours, nothing is loaded and the layout is hidden.
        if(mData.adOperatingHours != null && mData.adOperatingHours.length() > 0) {
            // A null base URL loads the string as inline HTML. The text/html and UTF-8 arguments
            // tell the WebView how to read it.
            holder.webViewAdOperatingHours.loadDataWithBaseURL(null, mData.adOperatingHours, "text/html", "UTF-8", null);
        } else {
            holder.mainLayout.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public LinearLayout mainLayout;
        public WebView webViewAdOperatingHours;

        public ViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.layout_ad_operating_hours);
            webViewAdOperatingHours = itemView.findViewById(R.id.webView_ad_operating_hours);
        }
    }

}
