package evvero.mobile.modules.nearby.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * Request for the places (type 1), businesses (type 2) or both (type 0) within kmRange km of a
 * point, nearest first, rows start .. start+limit. categoryIDs is one category id or a
 * comma-separated list ("12,34"); empty or "0" means every category.
 */
public class NearbyServiceInput extends SDHttpServiceInput {
    public int type;
    public double longitude;
    public double latitude;
    public int kmRange;
    public int start;
    public int limit;
    public String categoryIDs;
    public int nocache;

    public NearbyServiceInput(String countryCode, int type, double longitude, double latitude, int kmRange, int start, int limit, String categoryIDs, int nocache) {
        super(countryCode);
        this.type = type;
        this.longitude = longitude;
        this.latitude = latitude;
        this.kmRange = kmRange;
        this.start = start;
        this.limit = limit;
        this.categoryIDs = categoryIDs;
        this.nocache = nocache;
    }

    /**
     * A single category id.
     */
    public NearbyServiceInput(String countryCode, int type, double longitude, double latitude, int kmRange, int start, int limit, int categoryID, int nocache) {
        this(countryCode, type, longitude, latitude, kmRange, start, limit, String.valueOf(categoryID), nocache);
    }

    @Override
    public String getURL() {
        return URLFactory.createURLNearbyList(countryCode, type, longitude, latitude, kmRange, start, limit, categoryIDs, nocache);
    }
}
