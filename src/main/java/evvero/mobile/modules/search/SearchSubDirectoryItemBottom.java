/*
 * Subdirectory row built with the same arguments as SearchSubDirectoryItem; its getViewId returns
 * the same cell_search_subdirectory layout as the base, so it binds, caches images and looks
 * exactly like the base row.
 */
package evvero.mobile.modules.search;

import android.content.Context;
import android.graphics.drawable.Drawable;

import evvero.mobile.R;
import evvero.mobile.modules.businessfinder.service.BusinessFinderYellowBarServiceOutput;

public class SearchSubDirectoryItemBottom extends SearchSubDirectoryItem {

	public SearchSubDirectoryItemBottom(
			BusinessFinderYellowBarServiceOutput subDirectoryItem,
			SearchResultItemListener searchResultItemListener, Context mContext,
			boolean reload, Drawable images, int index, boolean isHeader) {
		super(subDirectoryItem, searchResultItemListener, mContext, reload,
				images, index, isHeader);
	}

	@Override
	protected int getViewId() {
		return R.layout.cell_search_subdirectory;
	}
}
