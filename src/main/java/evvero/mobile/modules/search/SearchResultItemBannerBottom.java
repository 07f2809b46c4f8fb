/*
 * A native-ad row that behaves like SearchResultItemBanner but inflates the bottom search-result
 * cell layout.
 */
package evvero.mobile.modules.search;

import android.content.Context;

import evvero.mobile.R;

public class SearchResultItemBannerBottom extends SearchResultItemBanner
{

    public SearchResultItemBannerBottom(Context context)
    {
        super(context);
    }

    @Override
    protected int getViewId()
    {
        return R.layout.cell_search_result2_bottom;
    }
}
