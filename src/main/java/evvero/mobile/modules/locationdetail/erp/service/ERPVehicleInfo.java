package evvero.mobile.modules.locationdetail.erp.service;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The rates of one vehicle type at a gantry, weekday and Saturday bands in time order.
 */
public class ERPVehicleInfo implements Serializable {
    private static final long serialVersionUID = 3360710229014420925L;

    public String vehicleName;
    public ArrayList<ERPTimeRateInfo> arrayOfWeekdaysInfo = new ArrayList<>();
    public ArrayList<ERPTimeRateInfo> arrayOfWeekendInfo = new ArrayList<>();
}
