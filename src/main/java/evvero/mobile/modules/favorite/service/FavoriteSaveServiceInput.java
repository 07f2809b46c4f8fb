/*
 * Holds the parameters for saving a favorite under a user-chosen name. The business constructor
 * sets type 2 with a company id, and the place constructor sets type 1 with place and address ids.
 * getURL branches on type, and saveName goes to both URL builders.
 */
package evvero.mobile.modules.favorite.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class FavoriteSaveServiceInput extends SDHttpServiceInput {
    public String saveName;
    public String placeID;
    public String addressID;
    public String uid;
    public String companyID;
    public int type;
    public FavoriteSaveServiceInput()
    {
        super();
    }
    public FavoriteSaveServiceInput(String countryCode, String companyID, String uid, String saveName)
    {
        super(countryCode);
        this.type=2;
        this.companyID=companyID;
        this.uid=uid;
        this.saveName=saveName;
    }
    public FavoriteSaveServiceInput(String countryCode,String placeID, String addressID, String uid, String saveName)
    {
        super(countryCode);
        this.type=1;
        this.placeID=placeID;
        this.addressID=addressID;
        this.uid=uid;
        this.saveName=saveName;
    }
    /**
     * As with delete, any type other than 2, including 0 from the no-arg constructor, uses the
     * location builder.
     */
    @Override
    public String getURL()
    {
        return type==2? URLFactory.createURLFavoriteBusinessSave(countryCode, companyID, uid, saveName, apiVersion):
                URLFactory.createURLFavoriteLocationSave(countryCode,placeID,addressID, uid, saveName, apiVersion);
    }
}
