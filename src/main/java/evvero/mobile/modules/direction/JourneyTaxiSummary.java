package evvero.mobile.modules.direction;

import java.util.HashMap;

/**
 * Summary of a taxi journey; its time is JourneySummary's totalTime.
 */
public class JourneyTaxiSummary extends JourneySummary
{
    public JourneyTaxiSummary(HashMap<String,String> hashData)
    {
        super(hashData);
    }
}
