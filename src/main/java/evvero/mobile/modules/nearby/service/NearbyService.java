package evvero.mobile.modules.nearby.service;

import evvero.mobile.service.SDHttpService;

/**
 * One page of places or businesses around a point. The dataset total goes to onReceiveTotal and
 * each record to onReceiveData as it is parsed, before onSuccess.
 */
public class NearbyService extends SDHttpService<NearbyServiceOutput> {

    public NearbyService(NearbyServiceInput input) {
        super(input, NearbyServiceOutput.class);
    }
}
