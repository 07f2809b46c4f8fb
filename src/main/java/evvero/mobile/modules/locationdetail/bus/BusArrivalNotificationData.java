/*
 * Serializable holder that pairs a bus number with its stop id and venue name.
 */
package evvero.mobile.modules.locationdetail.bus;

import java.io.Serializable;

public class BusArrivalNotificationData implements Serializable {
    public String busNumber;
    public String busStopId;
    public String busStopVenue;
}
