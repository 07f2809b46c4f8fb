/*
 * A native-ad row identical to SearchResultItemBanner, returning the same mid layout its parent
 * already uses.
 */
package evvero.mobile.modules.search;

import android.content.Context;

import evvero.mobile.R;

public class SearchResultItemBannerMid extends SearchResultItemBanner
{
    public SearchResultItemBannerMid(Context context)
    {
        super(context);
    }

    @Override
    protected int getViewId()
    {
        return R.layout.cell_search_result2_mid;
    }
}
