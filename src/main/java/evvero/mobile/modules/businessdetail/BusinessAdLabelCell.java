/*
 * Shows a business's ad label as HTML in a WebView and routes the links inside it. The constructor
 * rewrites the label's bold tags into sized font markup once. Binding loads the result, or hides
 * the cell when there is no label. The client sends some links to other apps through the system
 * and opens other web links in an in-app offer page. It keeps all of them out of the WebView.
 */
package evvero.mobile.modules.businessdetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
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

class BusinessAdLabelCell extends SdRecyclerViewItem<BusinessAdLabelCell.ViewHolder> {

    private LocationBusinessServiceOutput mData;
    private Context mContext;

    private String htmlString;
    /**
     * Built once per cell and set on each bound holder, so every link tap is routed by the checks
     * below.
     */
    private WebViewClient mWebViewClient;

    BusinessAdLabelCell(Context context, LocationBusinessServiceOutput data) {

        mContext = context;
        mData = data;

        mWebViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // Phone, mail, SMS and MMS links open with a system ACTION_VIEW intent. Returning
                // true stops the WebView from loading them itself.
                if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    mContext.startActivity(intent);

                    return true;
                } else if (url.startsWith("https://api.whatsapp.com/send")) {

                    // This exact https prefix is tested before the general http/https branch. It
                    // opens through the system rather than the in-app page.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);

                    return true;

                } else if (url.startsWith("http:") || url.startsWith("https:"))
                {
                    // Any other http or https link opens the in-app offer page. It gets the link
                    // as a Uri, the venue as the title and the whole business object. The cast
                    // needs mData to be Parcelable, otherwise the cast throws ClassCastException
                    // at runtime.
                    Intent intent = new Intent(mContext, BusinessOfferWebPageActivity.class);
                    intent.putExtra("offer_url", Uri.parse(url));
                    intent.putExtra("offer_title", mData.venue);
                    intent.putExtra("data", (Parcelable) mData);
                    mContext.startActivity(intent);

                    return true;
                }

                // Other schemes are left for the WebView to load.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

        };

        // Stays null when the label is null or empty, and onPopulateViewHolder then hides the
        // cell.
        htmlString = null;

        if(mData.adsLabel != null && mData.adsLabel.length() > 0) {

            // The non-greedy pattern replaces each opening bold tag that carries a style, up to
            // its first '>', with a size-3 font opener and a plain bold tag. For example, <b
            // style="x">Hi</b> becomes a size-3 font wrapping <b>Hi</b>.
            String html = mData.adsLabel.replaceAll("\\<b style.*?>", "<font face=\"HelveticaNeue\" size=\"3\"><b>");
            // Each closing bold tag also closes the font opened above it.
            html = html.replaceAll("\\</b>", "</b></font>");

            // The whole label is wrapped in a size-2 font, so the text outside bold runs is
            // smaller than the bold runs.
            htmlString = "<font face=\"HelveticaNeue\" size=\"2\">" + html + "</font>";
        }

    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected int getViewId() {

        return R.layout.cell_business_ad_label;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

        holder.webViewAdLabel.setWebViewClient(mWebViewClient);

        if(htmlString != null) {
            holder.mainLayout.setVisibility(View.VISIBLE);
            // A null base URL makes the WebView load the string as HTML with no origin for
            // relative links.
            holder.webViewAdLabel.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
        }
        else
            holder.mainLayout.setVisibility(View.GONE);
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        LinearLayout mainLayout;
        WebView webViewAdLabel;

        public ViewHolder(View itemView) {

            super(itemView);

            mainLayout = itemView.findViewById(R.id.layout_ad_label);
            webViewAdLabel = itemView.findViewById(R.id.webView_ad_label);

            // The label is first loaded when the holder is created. Each bind loads the bound
            // cell's label again and also sets the client and the visibility.
            if(htmlString != null && htmlString.length() > 0) {

                webViewAdLabel.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
            }
        }
    }
}
