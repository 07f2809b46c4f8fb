/*
 * List cell that shows a business's site banner image, fetched over HTTP at the size of its image
 * view. The cell keeps one SDHttpImageService in a field. Each bind with a banner aborts any
 * request still tracked, builds a URL from the view's layout width and height through
 * generateSiteBannerURL, shows the progress bar and starts the request asynchronously. All three
 * callbacks hide the progress bar, and success and failure also clear the field.
 */
package evvero.mobile.modules.businessdetail;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.service.SDHttpImageService;

public class BusinessSiteBannerCell extends SdRecyclerViewItem<BusinessSiteBannerCell.ViewHolder> {

  private LocationBusinessServiceOutput mData;

  public BusinessSiteBannerCell(LocationBusinessServiceOutput data) {
    this.mData = data;
  }

  @Override
  public BusinessSiteBannerCell.ViewHolder createViewHolder(ViewGroup parent) {
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
  }

  @Override
  protected void onPopulateViewHolder(ViewHolder holder) {
    // With no banner nothing is touched, so the main layout keeps whatever visibility the layout
    // file or an earlier bind left.
    if (mData.siteBanner != null) {
      holder.mainLayout.setVisibility(View.VISIBLE);

      // Only one request is tracked per cell, so one still running from a previous bind is aborted
      // before a new one replaces it.
      if (mSiteBannerImageService != null) {
        mSiteBannerImageService.abort();
        mSiteBannerImageService = null;
      }

      // These are layout-param values, which are pixel sizes only when the layout sets fixed
      // dimensions; MATCH_PARENT arrives as -1 and WRAP_CONTENT as -2.
      final int reqWidth = holder.imageSiteBanner.getLayoutParams().width;
      final int reqHeight = holder.imageSiteBanner.getLayoutParams().height;

      mSiteBannerImageService = new SDHttpImageService(mData.generateSiteBannerURL(reqWidth, reqHeight)) {
        @Override
        public void onSuccess(Bitmap result) {
          mSiteBannerImageService = null;
          holder.progressIndicator.setVisibility(View.GONE);        // Hide progress indicator

          holder.imageSiteBanner.setImageBitmap(result);
        }

        @Override
        public void onFailed(Exception error) {
          SDLogger.printStackTrace(error, "Business Site Banner Failed");

          mSiteBannerImageService = null;
          holder.progressIndicator.setVisibility(View.GONE);        // Hide progress indicator
        }

        @Override
        public void onAborted(Exception error) {
          SDLogger.info("Business Site Banner Aborted");

          holder.progressIndicator.setVisibility(View.GONE);        // Hide progress indicator
        }
      };

      // Shown before executeAsync, so a callback that hides the bar is never followed by this call
      // making it visible again.
      holder.progressIndicator.setVisibility(View.VISIBLE);

      mSiteBannerImageService.executeAsync();
    }
  }

  @Override
  protected int getViewId() {
    return R.layout.cell_business_site_banner;
  }

  /**
   * Request in flight for this cell, or null after success or failure. It lives on the cell rather
   * than the holder, so it persists across rebinds.
   */
  private SDHttpImageService mSiteBannerImageService;

  public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
    public RelativeLayout mainLayout;
    public ImageView imageSiteBanner;
    public TextView textViewSeeOffer;
    public ProgressBar progressIndicator;

    public ViewHolder(View root) {
      super(root);

      mainLayout = root.findViewById(R.id.layout_site_banner);
      imageSiteBanner = root.findViewById(R.id.imageview_site_banner);
      textViewSeeOffer = root.findViewById(R.id.textViewSeeOffer);
      progressIndicator = root.findViewById(R.id.progress_indicator_site_banner);
    }
  }
}
