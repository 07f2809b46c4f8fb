package evvero.mobile.modules.map.layers;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * Fetches the building drawn at a map point (building/vector), parsed into
 * BuildingVectorServiceOutput; an empty result means no building there.
 */
public class BuildingVectorService extends SDHttpService<BuildingVectorServiceOutput> {

    public BuildingVectorService(final double longitude, final double latitude, final String countryCode) {
        super(new SDHttpServiceInput(countryCode) {
            @Override
            public String getURL() {
                return URLFactory.createURLBuildingVector(countryCode, longitude, latitude);
            }
        }, BuildingVectorServiceOutput.class);
    }

}
