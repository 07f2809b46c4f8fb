package evvero.mobile.modules.direction;

import java.util.HashMap;

/**
 * A public-transport step. busNo lists the bus services of a "Take" step, comma-separated.
 */
public class JourneyPointDetailBus extends JourneyPointDetail
{
    public String busNo;

    public JourneyPointDetailBus(HashMap<String,String> hashData)
    {
        super(hashData);
    }

    @Override
    public void populateData()
    {
        super.populateData();
        this.busNo = this.hashData.get("bus_no");
    }
}
