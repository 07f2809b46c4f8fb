/*
 * One point of interest from a response. populateData copies fields out of the base class's
 * hashData map and substitutes 0 for a missing or unparsable number.
 */
package evvero.mobile.modules.map.layers;

import evvero.mobile.core.StringTools;
import evvero.mobile.service.SDDataOutput;

public class POILayerServiceOutput extends SDDataOutput {
    public String v;
    public double x;
    public double y;
    public int pid;
    public int aid;
    public int lid;

    @Override
    public void populateData() {
        super.populateData();
        this.v = hashData.get("v");
        // POILayer treats x and y as geo coordinates, so a failed parse places the point at 0.0.
        this.x = StringTools.tryParseDouble(hashData.get("x"), 0.0);
        this.y = StringTools.tryParseDouble(hashData.get("y"), 0.0);
        this.pid = StringTools.tryParseInt(hashData.get("pid"), 0);
        this.aid = StringTools.tryParseInt(hashData.get("aid"), 0);
        // lid is read from the "id" key. Items without an id all get 0 and so match each other
        // when POILayer compares lids for the highlight.
        this.lid = StringTools.tryParseInt(hashData.get("id"), 0);
    }
}
