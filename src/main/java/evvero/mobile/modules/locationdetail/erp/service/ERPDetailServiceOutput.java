package evvero.mobile.modules.locationdetail.erp.service;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.service.SDDataOutput;

/**
 * The rates of one gantry. The server sends one record per vehicle, day ("weekdays" or
 * "weekend") and time band; each record is parsed on its own and ERPDetailService then folds
 * them, with merge, into one output whose arrayOfVehicleInfo keeps the vehicles in the order
 * they first appear.
 */
public class ERPDetailServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = -1406427802650591284L;

    public ArrayList<ERPVehicleInfo> arrayOfVehicleInfo = new ArrayList<>();

    /**
     * One output holding the vehicles of all the records given.
     */
    public static ERPDetailServiceOutput merge(List<ERPDetailServiceOutput> records) {
        ERPDetailServiceOutput out = new ERPDetailServiceOutput();
        for (ERPDetailServiceOutput record : records) {
            String vehicle = record.hashData.get("vehicle");
            if (vehicle == null) continue;
            ERPVehicleInfo info = null;
            for (ERPVehicleInfo v : out.arrayOfVehicleInfo)
                if (v.vehicleName.equals(vehicle)) info = v;
            if (info == null) {
                info = new ERPVehicleInfo();
                info.vehicleName = vehicle;
                out.arrayOfVehicleInfo.add(info);
            }
            ERPTimeRateInfo rate = new ERPTimeRateInfo();
            rate.startTime = record.hashData.get("start");
            rate.endTime = record.hashData.get("end");
            rate.amount = record.hashData.get("amount");
            rate.isNow = "1".equals(record.hashData.get("now"));
            if ("weekend".equalsIgnoreCase(record.hashData.get("day")))
                info.arrayOfWeekendInfo.add(rate);
            else
                info.arrayOfWeekdaysInfo.add(rate);
        }
        return out;
    }
}
