/*
 * Holds the parameters for a page of a user's tips. getURL passes uid, start and limit, with the
 * country code and API version, to the URL builder.
 */
package evvero.mobile.modules.favorite.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class FavoriteTipsUserServiceInput extends SDHttpServiceInput {
    public String uid;
    public int start;
    public int limit;
    public FavoriteTipsUserServiceInput()
    {
        super();
    }
    /**
     * start and limit are stored unchecked and reach the URL exactly as given.
     */
    public FavoriteTipsUserServiceInput(String countryCode, String uid, int start, int limit,int type)
    {
        super(countryCode);

        this.uid=uid;
        this.start=start;
        this.limit=limit;
    }
    @Override
    public String getURL()
    {
        return  URLFactory.createURLFavoriteUserTipsService(countryCode,uid,start,limit,apiVersion);
    }
}
