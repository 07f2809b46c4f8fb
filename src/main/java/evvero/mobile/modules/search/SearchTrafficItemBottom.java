/*
 * Traffic row whose getViewId returns the same layout as SearchTrafficItem, so it binds and looks
 * identical to the base row.
 */
package evvero.mobile.modules.search;

import evvero.mobile.R;
import evvero.mobile.modules.trafficcamera.TrafficArea;

public class SearchTrafficItemBottom extends SearchTrafficItem {

	public SearchTrafficItemBottom(TrafficArea trafficArea,
			Callback callback, int index) {
		super(trafficArea, callback, index);
	}

	@Override
	protected int getViewId() {
		return R.layout.cell_search_subdirectory;
	}
}
