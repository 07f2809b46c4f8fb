/*
 * Shows a native ad as one row of a recycler list. createViewHolder inflates the row layout and
 * finds its TemplateView, and onPopulateViewHolder ties an AdService to that view. The cell keeps
 * the last bound view and its service, so rebinding the same view reuses the service instead of
 * building a new one.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.ads.nativetemplates.TemplateView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.sdmob.AdService;

public class BannerInCell extends SdRecyclerViewItem<BannerInCell.ViewHolder> {

  /**
   * When this is null, onPopulateViewHolder does nothing, so no ad is ever requested.
   */
  private Context context;
  public AdService adService;
  /**
   * The view the current adService was built against. It is compared by reference to tell a rebind
   * of the same view from a bind to another holder.
   */
  private TemplateView adView;

  public BannerInCell(Context context) {
    super();
    this.context = context;
  }

  protected int getViewId() {
    return R.layout.cell_banner_in;
  }

  public BannerInCell.ViewHolder createViewHolder(ViewGroup parent) {
    final View view = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);
    return new BannerInCell.ViewHolder(view);
  }


  /**
   * The AdService is built against the bound template view; later binds to the same view just
   * resume it, while a bind to a different holder's view builds a new one for that view.
   */
  protected void onPopulateViewHolder(BannerInCell.ViewHolder holder) {

    if (context != null) {
      if (adService != null && adView == holder.templateView) {
        adService.resume();
      } else {
        adView = holder.templateView;
        adService = new AdService(context,
                true, "ca-app-pub-0000000000000000/0000000000",
                holder.templateView, null,
                null,
                null,
                null,
                null,
                null,
                "",
                "",
                "");
        // A newly built service starts loading at once; the resume branch above never calls
        // loadAds again.
        adService.loadAds();
      }
    }
  }

  public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

    public TemplateView templateView;

    public ViewHolder(View view) {
      super(view);
      this.templateView = view.findViewById(R.id.view_native);
    }
  }
}
