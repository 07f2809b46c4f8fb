/*
 * Plain holder for a traffic area's type and title, plus a long title that the two-argument
 * constructor sets equal to title.
 */
package evvero.mobile.modules.trafficcamera;

public class TrafficArea {
    public String type;
    public String title;
    public String titleLong;

    public TrafficArea(String type, String title) {
        this.type = type;
        this.title = title;
        this.titleLong = title;
    }

    public TrafficArea(String type, String title, String titleLong) {
        this.type = type;
        this.title = title;
        this.titleLong = titleLong;
    }
}
