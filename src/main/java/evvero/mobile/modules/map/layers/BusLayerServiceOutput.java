package evvero.mobile.modules.map.layers;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;

/**
 * One bus stop of the bus stop layer, as read from the bus stop CSV (v, a, bus_stop_id, x, y,
 * pid, aid, lid); populateData fills the place fields from those keys.
 */
public class BusLayerServiceOutput extends LocationBusinessServiceOutput {
    private static final long serialVersionUID = 4406139175318012817L;
}
