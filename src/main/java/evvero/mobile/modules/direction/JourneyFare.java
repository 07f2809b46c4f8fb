package evvero.mobile.modules.direction;

import java.util.HashMap;

/**
 * A fare as shown: its unit (currency sign) and value.
 */
public class JourneyFare
{
    public String unit;
    public String value;

    public JourneyFare(HashMap<String,String> hashData)
    {
        this.unit = hashData.get("unit");
        this.value = hashData.get("value");
    }
}
