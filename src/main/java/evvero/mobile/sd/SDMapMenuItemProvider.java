package evvero.mobile.sd;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.modules.locationdetail.bus.BusServiceMenuItem;
import evvero.mobile.modules.map.MapMenuItem;
import evvero.mobile.modules.search.SearchMenuItem;
import evvero.mobile.modules.search.service.SearchServiceOutput;
import evvero.mobile.modules.settings.SettingsMenuItem;
import evvero.mobile.modules.trafficcamera.TrafficCameraMenuItem;

/**
 * The rows of the map's side menu, and the search history of the current country. The history
 * is kept in the preferences under "search_history_key_" + the upper-cased country code, as the
 * Gson form of an SDHashDataArrayList, newest first.
 */
public class SDMapMenuItemProvider {
    private static final String SEARCH_HISTORY_KEY = "search_history_key_";

    /** The search history of the country it was loaded for (see loadSearchHistory). */
    public static final ArrayList<SearchServiceOutput> mSearchHistoryList = new ArrayList<SearchServiceOutput>();
    private static String historyCountryCode;

    public static ArrayList<SDSideMenuBasicItem> getMenuItems() {
        ArrayList<SDSideMenuBasicItem> items = new ArrayList<SDSideMenuBasicItem>();
        items.add(new MapMenuItem());
        items.add(new SearchMenuItem());
        items.add(new BusServiceMenuItem());
        items.add(new TrafficCameraMenuItem());
        items.add(new SettingsMenuItem());
        items.add(new NoAdOptionMenuItem());
        items.add(new AboutSDMenuItem());
        return items;
    }

    /**
     * Loads the stored history of SDBlackboard.currentCountryCode into mSearchHistoryList.
     */
    public static void loadSearchHistory() {
        String countryCode = SDBlackboard.currentCountryCode;
        mSearchHistoryList.clear();
        String json = SDPreferences.getInstance().getStringForKey(key(countryCode), null);
        if (json != null) {
            SDHashDataArrayList stored = new Gson().fromJson(json, SDHashDataArrayList.class);
            for (HashMap<String, String> hashData : stored.hashData)
                mSearchHistoryList.add(new SearchServiceOutput(hashData));
        }
        historyCountryCode = countryCode;
    }

    /**
     * Puts the item first in the current country's history and stores it.
     */
    public static void addSearchHistory(SearchServiceOutput item) {
        if (!SDBlackboard.currentCountryCode.equals(historyCountryCode))
            loadSearchHistory();
        mSearchHistoryList.add(0, item);
        store();
    }

    /**
     * Replaces the current country's history with the list and stores it.
     */
    public static void saveSearchHistory(ArrayList<SearchServiceOutput> list) {
        if (list != mSearchHistoryList) {
            ArrayList<SearchServiceOutput> copy = new ArrayList<SearchServiceOutput>(list);
            mSearchHistoryList.clear();
            mSearchHistoryList.addAll(copy);
        }
        historyCountryCode = SDBlackboard.currentCountryCode;
        store();
    }

    private static void store() {
        SDHashDataArrayList stored = new SDHashDataArrayList();
        for (SearchServiceOutput item : mSearchHistoryList)
            stored.hashData.add(item.hashData);
        SDPreferences.getInstance().setValueForKey(key(historyCountryCode), new Gson().toJson(stored));
    }

    private static String key(String countryCode) {
        return SEARCH_HISTORY_KEY + countryCode.toUpperCase();
    }
}
