/*
 * Holds the parameters for removing a favorite. The business constructor sets type 2 with a
 * company id, and the place constructor sets type 1 with place and address ids. getURL picks the
 * business or location delete URL builder from type, adding countryCode and apiVersion from the
 * base class.
 */
package evvero.mobile.modules.favorite.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class FavoriteDeleteServiceInput extends SDHttpServiceInput {
    public String placeID;
    public String addressID;
    public String uid;
    public String companyID;
    public int type;
    public FavoriteDeleteServiceInput()
    {
        super();
    }
    public FavoriteDeleteServiceInput(String countryCode, String companyID, String uid)
    {
        super(countryCode);
        this.type=2;
        this.companyID=companyID;
        this.uid=uid;
    }
    public FavoriteDeleteServiceInput(String countryCode,String placeID, String addressID, String uid)
    {
        super(countryCode);
        this.type=1;
        this.placeID=placeID;
        this.addressID=addressID;
        this.uid=uid;
    }
    /**
     * Only type 2 takes the business branch; any other value, including the 0 left by the no-arg
     * constructor, builds the location URL from placeID and addressID.
     */
    @Override
    public String getURL()
    {
        return type==2? URLFactory.createURLFavoriteBusinessDelete(countryCode,companyID,uid,apiVersion):
                URLFactory.createURLFavoriteLocationDelete(countryCode,placeID,addressID,uid,apiVersion);
    }
}
