/*
 * Describes the HTTP request for point-of-interest data around a map tile. Both constructors give
 * SDHttpService an input whose URL is built by URLFactory.createURLPOILayer from row, column,
 * level, distance and category when getURL is called. Responses are parsed into
 * POILayerServiceOutput items.
 */
package evvero.mobile.modules.map.layers;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class POILayerService extends SDHttpService<POILayerServiceOutput> {

    /**
     * Constructor that also passes a stage and an app key to the base service; POILayer uses this
     * one.
     */
    public POILayerService(final int row, final int col, final int level, final int dist, final String category, String stage, String appKey) {
        super(
                new SDHttpServiceInput() {
                    @Override
                    public String getURL() {
                        // Built from the captured constructor arguments each time getURL is
                        // called; both constructors pass true as the last argument.
                        return URLFactory.createURLPOILayer(row, col, level, dist, category, true);
                    }
                },
                stage,
                appKey,
                POILayerServiceOutput.class
        );
    }

    /**
     * The same request without a stage or app key, using the base class's two-argument
     * constructor.
     */
    public POILayerService(final int row, final int col, final int level,  final int dist, final String category) {
        super(
                new SDHttpServiceInput() {
                    @Override
                    public String getURL() {
                        return URLFactory.createURLPOILayer(row, col, level, dist, category, true);
                    }
                },
                POILayerServiceOutput.class
        );
    }

}
