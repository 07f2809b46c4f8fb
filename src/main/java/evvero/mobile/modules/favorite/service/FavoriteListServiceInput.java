/*
 * Holds the parameters for one page of a user's favorites of a given type. getURL passes them,
 * with the country code and API version, to the shared URL builder.
 */
package evvero.mobile.modules.favorite.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class FavoriteListServiceInput extends SDHttpServiceInput {
    public String uid;
    public int type;
    public int start;
    public int limit;
    public FavoriteListServiceInput()
    {
        super();
    }
    /**
     * start and limit are stored as given with no range check, so paging arithmetic is up to the
     * caller.
     */
    public FavoriteListServiceInput(String countryCode, String uid, int start, int limit,int type)
    {
        super(countryCode);
        this.type=type;
        this.uid=uid;
        this.start=start;
        this.limit=limit;
    }
    @Override
    public String getURL()
    {
        return  URLFactory.createURLFavoriteList(countryCode,uid,type,start,limit,apiVersion);
    }
}
