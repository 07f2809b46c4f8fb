package evvero.mobile.modules.direction;

import java.util.HashMap;

import evvero.mobile.core.StringTools;

/**
 * One ERP gantry charge on a driving route.
 */
public class JourneyERPInfo
{
    public double price;

    public JourneyERPInfo(HashMap<String,String> hashData)
    {
        this.price = StringTools.tryParseDouble(hashData.get("price"), 0.0);
    }
}
