package evvero.mobile.modules.direction;

import java.util.HashMap;

/**
 * Summary of one driving route: its title (the road it goes by), length, time and weight ("0"
 * shortest, "1" expressway, "2" avoiding major roads).
 */
public class JourneyDrivingSummary extends JourneySummary
{
    public String title;
    public String totalLength;
    public String weight;

    public JourneyDrivingSummary(HashMap<String,String> hashData)
    {
        super(hashData);
    }

    @Override
    public void populateData()
    {
        super.populateData();
        this.title = this.hashData.get("title");
        this.totalLength = this.hashData.get("total_length");
        this.weight = this.hashData.get("weight");
    }
}
