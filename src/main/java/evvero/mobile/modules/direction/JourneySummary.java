/*
 * Holds a journey summary's raw key-value map and, once populateData runs, a total time string and
 * a numeric standard time taken from it.
 */
package evvero.mobile.modules.direction;

import java.util.HashMap;

public class JourneySummary
{
    public String totalTime;
    public double stdTime;

    // raw hash data
    public HashMap<String,String> hashData;

    public JourneySummary()
    {
        this.hashData = new HashMap<String,String>();
    }

    /**
     * Keeps the given map itself, so later changes to that map are seen by the next populateData
     * call.
     */
    public JourneySummary(HashMap<String,String> hashData)
    {
        this.hashData = hashData;
    }

    public void populateData()
    {
        this.totalTime = this.hashData.get("total_time");
        try
        {
            // A missing or non-numeric "std_time" makes parseDouble throw, and stdTime becomes
            // 0.0; "12.5" gives 12.5.
            this.stdTime = Double.parseDouble(this.hashData.get("std_time"));
        }
        catch (Exception e)
        {
            this.stdTime = 0.0;
        }
    }
}
