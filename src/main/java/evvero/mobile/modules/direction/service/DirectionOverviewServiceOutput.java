package evvero.mobile.modules.direction.service;

import evvero.mobile.service.SDDataOutput;

/**
 * Time and fare of each way to travel. A time is text such as "12 min"; a fare is a number
 * without the currency sign ("3.90"); drivingDistance is text such as "5.3 km".
 */
public class DirectionOverviewServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = 4626019328271960118L;

    public String drivingTime, drivingDistance;
    public String taxiTime, taxiFare;
    public String busTime, busFare;
    public String busTrainTime, busTrainFare;

    @Override
    public void populateData() {
        super.populateData();
        drivingTime = hashData.get("driving_time");
        drivingDistance = hashData.get("driving_distance");
        taxiTime = hashData.get("taxi_time");
        taxiFare = hashData.get("taxi_fare");
        busTime = hashData.get("bus_time");
        busFare = hashData.get("bus_fare");
        busTrainTime = hashData.get("bustrain_time");
        busTrainFare = hashData.get("bustrain_fare");
    }
}
