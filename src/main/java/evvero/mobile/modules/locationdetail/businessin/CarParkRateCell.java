/*
 * A list row that shows a web page for a URL given to the constructor. The page load starts in the
 * ViewHolder constructor, so it runs once when the holder is created. onPopulateViewHolder does
 * nothing, so binding does not reload the page.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;

class CarParkRateCell extends SdRecyclerViewItem<CarParkRateCell.ViewHolder> {
    private String mUrl;
    CarParkRateCell(String url) {
        mUrl = url;
    }
    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_carpark_rate;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
    }

    interface CellCallback {
        void onNotFound();
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        private WebView carparkRate;

        public ViewHolder(View itemView) {
            super(itemView);
            carparkRate = itemView.findViewById(R.id.webView_carpark_rate);
            // mUrl is read from the enclosing cell instance, which is why ViewHolder is an inner
            // class rather than a static one.
            carparkRate.loadUrl(mUrl);

        }
    }
}
