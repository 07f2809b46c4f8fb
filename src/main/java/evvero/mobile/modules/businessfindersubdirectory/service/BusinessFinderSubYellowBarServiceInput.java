/*
 * Builds the yellow-bar list request, whose URL is made from the country code and the menu ID
 * given at construction.
 */
package evvero.mobile.modules.businessfindersubdirectory.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class BusinessFinderSubYellowBarServiceInput extends SDHttpServiceInput {
	
	private int menuID;
	

	public BusinessFinderSubYellowBarServiceInput(String countryCode, int menuID) {
		super(countryCode);
		this.menuID = menuID;
	}

	@Override
	public String getURL() {
		return URLFactory.createURLBusinessFinderYellowBarList(countryCode, menuID);
	}

}
