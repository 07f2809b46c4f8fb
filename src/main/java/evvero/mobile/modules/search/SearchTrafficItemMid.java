/*
 * Traffic row that inflates cell_search_subdirectory_mid; numbering, title and tap handling come
 * from SearchTrafficItem.
 */
package evvero.mobile.modules.search;

import evvero.mobile.R;
import evvero.mobile.modules.trafficcamera.TrafficArea;

public class SearchTrafficItemMid extends SearchTrafficItem {

	public SearchTrafficItemMid(TrafficArea trafficArea,
			Callback callback, int index) {
		super(trafficArea, callback, index);
	}

	@Override
	protected int getViewId() {
		return R.layout.cell_search_subdirectory_mid;
	}
}
