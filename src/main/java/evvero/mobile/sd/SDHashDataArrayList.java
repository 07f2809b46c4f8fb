package evvero.mobile.sd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of records as stored in the preferences with Gson: each record is the hashData of an
 * output (e.g. the search history).
 */
public class SDHashDataArrayList {
    public ArrayList<HashMap<String, String>> hashData = new ArrayList<HashMap<String, String>>();
}
