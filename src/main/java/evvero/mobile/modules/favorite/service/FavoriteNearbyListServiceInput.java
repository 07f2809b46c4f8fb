/*
 * Holds the parameters for a user's favorites of a given type within a distance of a point. getURL
 * forwards them with the country code and API version to the URL builder.
 */
package evvero.mobile.modules.favorite.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class FavoriteNearbyListServiceInput extends SDHttpServiceInput {
    public String uid;
    public int type;
    public int distance;
    public double longitudeNearby, latitudeNearby;

    public FavoriteNearbyListServiceInput() {
        super();
    }

    /**
     * Longitude comes before latitude here, in the same order getURL passes them on. Both are
     * doubles, so swapped arguments at a call site would compile and quietly query the wrong
     * point.
     */
    public FavoriteNearbyListServiceInput(String countryCode, String uid, int distance, int type, double longitudeNearby, double latitudeNearby) {
        super(countryCode);
        this.distance = distance;
        this.type = type;
        this.longitudeNearby = longitudeNearby;
        this.latitudeNearby = latitudeNearby;
        this.uid = uid;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLFavoriteNearbyListService(countryCode, uid, distance, type, longitudeNearby, latitudeNearby, apiVersion);
    }
}
