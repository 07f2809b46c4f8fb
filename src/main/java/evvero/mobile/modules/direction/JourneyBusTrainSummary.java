package evvero.mobile.modules.direction;

import java.util.HashMap;

/**
 * Summary of one bus or bus-and-train route: metres walked, fare (without the currency sign) and
 * time.
 */
public class JourneyBusTrainSummary extends JourneySummary
{
    public String totalWalk;
    public String totalFare;

    public JourneyBusTrainSummary(HashMap<String,String> hashData)
    {
        super(hashData);
    }

    @Override
    public void populateData()
    {
        super.populateData();
        this.totalWalk = this.hashData.get("total_walk");
        this.totalFare = this.hashData.get("total_fare");
    }
}
