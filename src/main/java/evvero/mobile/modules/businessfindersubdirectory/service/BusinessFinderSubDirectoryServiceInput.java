/*
 * Builds the request for a sub-directory listing, choosing between two URL forms by menu ID.
 */
package evvero.mobile.modules.businessfindersubdirectory.service;

import evvero.mobile.core.SDPreferences;
import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class BusinessFinderSubDirectoryServiceInput extends SDHttpServiceInput {
	
	public int menuID, 
			   categoryID,
			   categoryVersion;
	

	/**
	 * Takes the category version from the stored preferences.
	 */
	public BusinessFinderSubDirectoryServiceInput(String countryCode, int menuID, int categoryID) {
		this(countryCode, menuID, categoryID, SDPreferences.getInstance().getCategoryVersion());
	}

	public BusinessFinderSubDirectoryServiceInput(String countryCode, int menuID, int categoryID, int categoryVersion) {
		super(countryCode);
		this.menuID = menuID;
		this.categoryID = categoryID;
		this.categoryVersion = categoryVersion;
	}

	@Override
	public String getURL() {
		// A menu ID of zero selects the genre list URL, which has no menu; any other value selects
		// the industry list URL, which carries the menu ID.
		if (menuID == 0)
			return URLFactory.createURLBusinessFinderGenreList(countryCode, categoryID, categoryVersion);
		else
			return URLFactory.createURLBusinessFinderIndustryList(countryCode, menuID, categoryID, categoryVersion);
	}

}
