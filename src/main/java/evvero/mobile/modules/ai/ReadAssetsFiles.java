package evvero.mobile.modules.ai;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the assistant's data lists shipped in the app's assets (folder "ai"), each whole file as
 * one string with one entry a line. A file that can't be read gives "".
 */
public class ReadAssetsFiles {
    private final Activity activity;

    public ReadAssetsFiles(Activity activity) {
        this.activity = activity;
    }

    /** Bus stops after a header line: name;code;busStopId;longitude;latitude. */
    public String readBusStopList() {
        return read("ai/bus_stops.txt");
    }

    /** Business categories: catID,catName. */
    public String readBusinessCatList() {
        return read("ai/business_categories.txt");
    }

    /** Location categories: id:name (id BUSSTOP for bus stops, which come from the bus stop list). */
    public String readLocationCatList() {
        return read("ai/location_categories.txt");
    }

    /** Traffic cameras: id;placeID;addressID;longitude;latitude;road and direction;name. */
    public String readTrafficCameraList() {
        return read("ai/traffic_cameras.txt");
    }

    /** A saved SerpApi Maps answer (JSON), read instead of the service in offline test runs. */
    public String readSerpJsonResult() {
        return read("ai/serp_result.json");
    }

    private String read(String name) {
        try (InputStream in = activity.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // no empty last line: callers split on line breaks and append further lines
            return out.toString("UTF-8").replaceAll("[\\r\\n]+$", "");
        } catch (IOException e) {
            Log.d("SingaporeMapAI", "ReadAssetsFiles, cannot read " + name + ": " + e.getMessage());
            return "";
        }
    }
}
