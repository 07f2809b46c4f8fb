package evvero.mobile.modules.direction;

import java.util.HashMap;

import evvero.mobile.core.StringTools;

/**
 * One point of a journey: the start, the end or a step, with its text and position.
 */
public class JourneyPointDetail
{
    public String title;
    public String desc;
    public double longitude;
    public double latitude;

    // raw hash data
    public HashMap<String,String> hashData;

    public JourneyPointDetail()
    {
        this.hashData = new HashMap<String,String>();
    }

    public JourneyPointDetail(HashMap<String,String> hashData)
    {
        // Keeps the caller's map; fields stay unset until populateData runs.
        this.hashData = hashData;
    }

    public void populateData()
    {
        this.title = this.hashData.get("title");
        this.desc = this.hashData.get("desc");
        this.longitude = StringTools.tryParseDouble(this.hashData.get("x"), 0.0);
        this.latitude = StringTools.tryParseDouble(this.hashData.get("y"), 0.0);
    }
}
