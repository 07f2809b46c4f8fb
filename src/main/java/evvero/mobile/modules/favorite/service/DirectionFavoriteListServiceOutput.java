/*
 * A favorite route record that adds start and end points to the base favorite fields, all read
 * from the same string map. populateData runs the base parsing first, then copies the venue and
 * address text unchanged and parses the ids and coordinates. When a value cannot be parsed, it
 * gets a fallback value instead of throwing.
 */
package evvero.mobile.modules.favorite.service;

import java.util.HashMap;

public class DirectionFavoriteListServiceOutput extends FavoriteListServiceOutput {

    public String startAddress;
    public String startVenue;
    public String endAddress;
    public String endVenue;
    public int startAddressId;
    public int startPlaceId;
    public double startLatitude;
    public double startLongitude;
    public int endAddressId;
    public int endPlaceId;
    public double endLatitude;
    public double endLongitude;

    public DirectionFavoriteListServiceOutput()
    {
        super();
    }

    public DirectionFavoriteListServiceOutput(HashMap<String,String> hashData)
    {
        super(hashData);
    }

    /**
     * hashData must already be set, as the map constructor does. Venue and address fields end up
     * null when their keys are absent.
     */
    public  void populateData()
    {
        super.populateData();
        startVenue=hashData.get("startV");
        startAddress=hashData.get("startA");
        endVenue=hashData.get("endV");
        endAddress=hashData.get("endA");

        // Each id has its own try, so one bad id does not reset the others; "42" gives 42, while
        // "abc" or a missing key (parseInt(null) throws NumberFormatException) gives -1.
        try {
            startPlaceId=Integer.parseInt(hashData.get("startPid"));
        }
        catch (Exception e){
            startPlaceId=-1;
        }
        try {
            startAddressId=Integer.parseInt(hashData.get("startAid"));
        }
        catch (Exception e){
            startAddressId=-1;
        }
        try {
            endPlaceId=Integer.parseInt(hashData.get("endPid"));
        }
        catch (Exception e){
            endPlaceId=-1;
        }
        try {
            endAddressId=Integer.parseInt(hashData.get("endAid"));
        }
        catch (Exception e){
            endAddressId=-1;
        }
        // Longitude and latitude share one try, so if "startX" parses but "startY" fails, both are
        // reset to 0.0 and the pair is never left half set.
        try {
            startLongitude=Double.parseDouble(hashData.get("startX"));
            startLatitude=Double.parseDouble(hashData.get("startY"));
        }
        catch (Exception e){
            startLongitude=0.0;
            startLatitude=0.0;
        }
        try {
            endLongitude=Double.parseDouble(hashData.get("endX"));
            endLatitude=Double.parseDouble(hashData.get("endY"));
        }
        catch (Exception e){
            endLongitude=0.0;
            endLatitude=0.0;
        }

    }
}
