/*
 * Shows a native ad in a search-result cell. onPopulateViewHolder hides the normal result layout,
 * reveals the TemplateView, and either creates and loads an AdService bound to that view or
 * resumes the existing one when the same view is bound again. Subclasses change only the layout
 * through getViewId.
 */
package evvero.mobile.modules.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.ads.nativetemplates.TemplateView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.sdmob.AdService;

/**
 * Uses its own ViewHolder, which holds only the result layout to hide and the template view that
 * shows the ad.
 */
public class SearchResultItemBanner extends SdRecyclerViewItem<SearchResultItemBanner.ViewHolder>
{
    public Context context;
    /**
     * Public and replaced on each bind to a new template view; the earlier service is simply
     * dropped.
     */
    public AdService adService;
    /**
     * Remembers which template view the current adService was built for, so a rebind can tell
     * whether to reuse the service.
     */
    private TemplateView adTemplateView;

    @Override
    protected int getViewId()
    {
        // The banner reuses a search-result cell layout that also contains the ad template.
        return R.layout.cell_search_result2_mid;
    }

    public SearchResultItemBanner(Context context)
    {
        this.context = context;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder)
    {
        // Hides the result content so the cell only shows the ad.
        holder.layoutSearchResult.setVisibility(View.GONE);
        holder.templateView.setVisibility(View.VISIBLE);
        // With a null context the template is shown but no service is created or loaded.
        if (this.context != null)
        {
            // The service is built and loaded on the first bind, and again whenever the item is
            // bound to a different holder's template view. Binds to the same view only call resume.
            if (this.adService != null && this.adTemplateView == holder.templateView)
            {
                this.adService.resume();
            }
            else
            {
                // This is stored before building the service so that the next bind to this same
                // view takes the resume path.
                this.adTemplateView = holder.templateView;
                // The arguments after the template view are passed as nulls and empty strings.
                this.adService = new AdService(context, true,
                        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                        holder.templateView,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        "", "", "");
                // loadAds is called once for each newly created service; later binds to the same
                // view call only resume.
                this.adService.loadAds();
            }
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent)
    {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public RelativeLayout layoutSearchResult;
        public TemplateView templateView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            layoutSearchResult = (RelativeLayout) itemView.findViewById(R.id.layoutSearchResult);
            templateView = (TemplateView) itemView.findViewById(R.id.view_native);
        }
    }
}
