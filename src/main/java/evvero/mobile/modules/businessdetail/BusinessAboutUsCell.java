/*
 * Shows the web page at the URL given to the constructor in a recycler cell's WebView. The cell
 * owns one WebViewClient, and each holder it creates gets that client. The client sets
 * contentLoaded when any page finishes loading. Binds after that no longer call loadUrl.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

public class BusinessAboutUsCell extends SdRecyclerViewItem<BusinessAboutUsCell.ViewHolder> {

    private Context mContext;

    private String url;
    /**
     * Shared by every holder of this cell. The client sets it and each bind reads it. It starts
     * false, so the first bind always loads the URL.
     */
    private boolean contentLoaded = false;

    BusinessAboutUsCell(Context context, String url) {

        this.url = url;
        this.mContext = context;
    }

    /**
     * Field initializers run before the constructor body, so this client exists before
     * createViewHolder can hand it to a holder.
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {

            contentLoaded = true;
        }
    };

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected int getViewId() {

        return R.layout.cell_business_about_us;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

        // Overview mode and JavaScript are set on every bind before loadUrl, so they already apply
        // to the first load.
        holder.webViewAboutUs.getSettings().setLoadWithOverviewMode(true);
        holder.webViewAboutUs.getSettings().setJavaScriptEnabled(true);

        if(!contentLoaded)
            holder.webViewAboutUs.loadUrl(url);
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public WebView webViewAboutUs;
        public TextView textViewOffersTerms;

        public ViewHolder(View itemView) {
            super(itemView);

            webViewAboutUs = itemView.findViewById(R.id.webView_about_us);
            textViewOffersTerms = itemView.findViewById(R.id.textView_offer_terms);

            // ViewHolder is a non-static inner class, so each holder uses the client of the cell
            // that created it.
            webViewAboutUs.setWebViewClient(mWebViewClient);
        }

    }
}
