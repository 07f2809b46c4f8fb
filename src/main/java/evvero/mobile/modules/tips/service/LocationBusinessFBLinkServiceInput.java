/*
 * Holds the identifiers for one link request and turns them into a URL string through URLFactory,
 * choosing one of two builders by the type field. The country code goes to the superclass
 * constructor, and countryCode and apiVersion are read from inherited fields when getURL runs.
 */
package evvero.mobile.modules.tips.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class LocationBusinessFBLinkServiceInput extends SDHttpServiceInput {

    public int companyPlaceID;
    public int locationAddressID;
    public int stateID;
    public int type;


    public LocationBusinessFBLinkServiceInput(String countryCode, int type, int companyPlaceID, int locationAddressID, int stateID) {
        super(countryCode);
        this.type = type;
        this.companyPlaceID = companyPlaceID;
        this.locationAddressID = locationAddressID;
        this.stateID = stateID;
    } /* constructor */

    /**
     * Fields are public and read at call time, so values set after construction show in the URL;
     * both branches pass the same arguments in the same order.
     */
    public String getURL() {
        // type 2 is a business, anything else a location
        if (type == 2){
            return URLFactory.createURLBusinessFBLink(
                    this.countryCode,
                    stateID,
                    companyPlaceID,
                    locationAddressID,
                    this.apiVersion
            );
        }else{
            return URLFactory.createURLLocationFBLink(
                    this.countryCode,
                    stateID,
                    companyPlaceID,
                    locationAddressID,
                    this.apiVersion
            );
        }
    }
}
