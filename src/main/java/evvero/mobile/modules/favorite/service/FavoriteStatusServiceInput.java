/*
 * Holds the parameters for asking a favorite's status for a business or a location. The
 * constructor chosen sets type, 2 for business or 1 for location, and getURL picks the matching
 * URL builder.
 */
package evvero.mobile.modules.favorite.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class FavoriteStatusServiceInput extends SDHttpServiceInput {
    public String placeID;
    public String addressID;
    public String uid;
    public String companyID;
    public int type;
    public FavoriteStatusServiceInput()
    {
        super();
    }
    public FavoriteStatusServiceInput(String countryCode, String companyID, String uid)
    {
        super(countryCode);
        this.type=2;
        this.companyID=companyID;
        this.uid=uid;
    }
    public FavoriteStatusServiceInput(String countryCode, String placeID, String addressID,String uid)
    {
        super(countryCode);
        this.type=1;
        this.placeID=placeID;
        this.addressID=addressID;
        this.uid=uid;
    }
    /**
     * With the no-arg constructor, type stays 0 and the fields stay null until assigned, so the
     * location branch is built from whatever placeID and addressID hold then.
     */
    @Override
    public String getURL()
    {
        return type==2? URLFactory.createURLFavoriteBusinessStatus(countryCode, companyID, uid, apiVersion):
                URLFactory.createURLFavoriteLocationStatus(countryCode, placeID, addressID,uid, apiVersion);
    }
}
