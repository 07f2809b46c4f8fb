/*
 * Holds the parameters for listing a user's saved routes. Only uid, with the country code and API
 * version from the base class, goes into the URL builder.
 */
package evvero.mobile.modules.favorite.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class FavoriteRouteListServiceInput extends SDHttpServiceInput {
    public String uid;
    public FavoriteRouteListServiceInput()
    {
        super();
    }
    public FavoriteRouteListServiceInput(String countryCode, String uid)
    {
        super(countryCode);
        this.uid=uid;
    }
    @Override
    public String getURL()
    {
        return  URLFactory.createURLFavoriteRouteList(countryCode,uid,apiVersion);
    }
}
