/*
 * Keeps one longitude/latitude pair, persisted as two text files in app-private storage. The
 * constructor reads both files and falls back to SDBlackboard's current position for any value
 * that comes back zero. setNewLatLong updates the fields and rewrites the files, and the getters
 * return the fields.
 */
package evvero.mobile.sd;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SDCoordinate
{
    public double newLongitude;
    public double newLatitude;
    private Context mContext;

    public SDCoordinate(Context C)
    {
        newLongitude = 0;
        newLatitude = 0;
        mContext = C;

        // If a file is missing, readFromFile returns "0.0", which parses to 0 and triggers the
        // fallback below. If longitude parses but latitude throws, longitude keeps its parsed
        // value.
        try {
            String storedLongitude = readFromFile("longitude", C);
            String storedLatitude = readFromFile("latitude", mContext);

            newLongitude = Double.parseDouble(storedLongitude);
            newLatitude = Double.parseDouble(storedLatitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Zero stands for nothing stored, so a saved coordinate of exactly 0 is also replaced by
        // the blackboard value.
        if (newLongitude == 0) {
            newLongitude = SDBlackboard.currentLongitude;
        }

        if (newLatitude == 0) {
            newLatitude = SDBlackboard.currentLatitude;
        }
    }

    public void setNewLatLong(double latitude, double longitude) {
        // The fields are set before writing, so the getters return the new values even if a write
        // fails.
        this.newLatitude = latitude;
        this.newLongitude = longitude;

        writeToFile("longitude", String.valueOf(longitude), mContext);
        writeToFile("latitude", String.valueOf(latitude), mContext);
    }

    public double getLatitude(){
        return newLatitude;
    }

    public double getLongitude(){
        return newLongitude;
    }

    private void writeToFile(String FILENAME, String data, Context c) {
        try {
            // MODE_PRIVATE replaces the whole file on each call, so each file holds only the
            // latest value.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(c.openFileOutput(FILENAME, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {

        }
    }

    private String readFromFile(String FILENAME, Context c) {
        String ret = "0.0";
        try {
            InputStream inputStream = c.openFileInput(FILENAME);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are joined without separators, so a value spread over several lines is
                // read as one string.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
