package evvero.mobile.modules.map.layers;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;

/**
 * The building found at a map point, read with the place keys of LocationBusinessServiceOutput.
 */
public class BuildingVectorServiceOutput extends LocationBusinessServiceOutput {
    private static final long serialVersionUID = -2349711406417860958L;
}
