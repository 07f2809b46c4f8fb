package evvero.mobile.modules.common;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

/**
 * A list row showing a web page (e.g. the bus description below the bus timings). The page is
 * loaded once per holder and loaded again only when the holder is bound to another URL.
 */
public class WebViewCell extends SdRecyclerViewItem<WebViewCell.ViewHolder> {

    private final String mUrl;

    public WebViewCell(Context context, String url) {
        mUrl = url;
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_webview;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        if (!mUrl.equals(holder.loadedUrl)) {
            holder.loadedUrl = mUrl;
            holder.webView.loadUrl(mUrl);
        }
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        WebView webView;
        String loadedUrl;

        public ViewHolder(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.webview_cell);
            webView.setWebViewClient(new WebViewClient());
        }
    }
}
