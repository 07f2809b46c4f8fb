/*
 * Subdirectory row that inflates cell_search_subdirectory_top in place of the base layout.
 * Binding, image caching and tap handling are inherited unchanged, so this layout must provide
 * every id the base ViewHolder looks up.
 */
package evvero.mobile.modules.search;

import android.content.Context;
import android.graphics.drawable.Drawable;

import evvero.mobile.R;
import evvero.mobile.modules.businessfinder.service.BusinessFinderYellowBarServiceOutput;

public class SearchSubDirectoryItemTop extends SearchSubDirectoryItem {

	public SearchSubDirectoryItemTop(
			BusinessFinderYellowBarServiceOutput subDirectoryItem,
			SearchResultItemListener searchResultItemListener, Context mContext,
			boolean reload, Drawable images, int index, boolean isHeader) {
		super(subDirectoryItem, searchResultItemListener, mContext, reload,
				images, index, isHeader);
	}

	@Override
	protected int getViewId() {
		return R.layout.cell_search_subdirectory_top;
	}
}
