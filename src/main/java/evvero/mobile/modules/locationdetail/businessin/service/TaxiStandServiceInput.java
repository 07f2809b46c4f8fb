/*
 * Carries the country code and the place, address and category IDs for a taxi stand request;
 * getURL passes all four to URLFactory to build the request address.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class TaxiStandServiceInput extends SDHttpServiceInput {

	public int placeID = 0;
	public int addressID = 0;
	public int categoryID = 0;
	
	public TaxiStandServiceInput(String countryCode, int placeID, int addressID, int categoryID){
		super(countryCode);
		
		this.placeID = placeID;
		this.addressID = addressID;
		this.categoryID = categoryID;
	}
	
	@Override
	public String getURL() {
		return URLFactory.createURLTaxiStand(countryCode, placeID, addressID, categoryID);
	}

}
