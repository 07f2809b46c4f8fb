package evvero.mobile.modules.direction;

import java.util.HashMap;

import evvero.mobile.core.StringTools;

/**
 * A car park near the end of a driving route.
 */
public class Carpark
{
    public String placeName;
    public double longitude;
    public double latitude;

    public Carpark(HashMap<String,String> hashData)
    {
        this.placeName = hashData.get("v");
        this.longitude = StringTools.tryParseDouble(hashData.get("x"), 0.0);
        this.latitude = StringTools.tryParseDouble(hashData.get("y"), 0.0);
    }
}
