package evvero.mobile.modules.trafficcamera;

import java.util.ArrayList;

/**
 * The traffic camera areas of a country, in the order of TrafficCameraFragment's area indexes
 * (CW 0, ECP 1, BKE 2, CTE 3, PIE 4, KJE 5, KPE 6, SEN 7). type is the area code the camera page
 * is asked for; title the short name. Countries without cameras have none.
 */
public class AreaList {

    public static ArrayList<TrafficArea> getAreaList(String countryCode) {
        ArrayList<TrafficArea> areas = new ArrayList<>();
        if ("sg".equalsIgnoreCase(countryCode)) {
            areas.add(new TrafficArea("CW", "CW", "Causeway"));
            areas.add(new TrafficArea("ECP", "ECP", "East Coast Parkway"));
            areas.add(new TrafficArea("BKE", "BKE", "Bukit Timah Expressway"));
            areas.add(new TrafficArea("CTE", "CTE", "Central Expressway"));
            areas.add(new TrafficArea("PIE", "PIE", "Pan Island Expressway"));
            areas.add(new TrafficArea("KJE", "KJE", "Kranji Expressway"));
            areas.add(new TrafficArea("KPE", "KPE", "Kallang-Paya Lebar Expressway"));
            areas.add(new TrafficArea("SEN", "SEN", "Sentosa"));
        }
        return areas;
    }
}
