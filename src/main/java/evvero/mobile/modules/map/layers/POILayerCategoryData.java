/*
 * Serializable record of a point-of-interest category, holding public string fields with no
 * behaviour.
 */
package evvero.mobile.modules.map.layers;

import java.io.Serializable;

public class POILayerCategoryData implements Serializable {

    public String cat;
    public String cn;
    public String color;
    public String ico;
    public String version;

}
