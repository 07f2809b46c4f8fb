/*
 * Fetches the journey overview for its input and returns DirectionOverviewServiceOutput.
 */
package evvero.mobile.modules.direction.service;

import evvero.mobile.service.SDHttpService;

public class DirectionOverviewService extends SDHttpService<DirectionOverviewServiceOutput> {

    public DirectionOverviewService(DirectionOverviewServiceInput input) {
        super(input, DirectionOverviewServiceOutput.class);
    }
}
