/*
 * Plain text fields that describe one alternate route.
 */
package evvero.mobile.modules.direction;

public class JourneyAlternateRoute {
   public String title;
   public String totalTime;
   public String totalDistance;
   public String weight;
   public String erp;
}
