package evvero.mobile.gis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import evvero.mobile.core.SDLogger;
import evvero.mobile.core.storage.InternalStorage;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.service.countrylist.CountryListServiceOutput;

/**
 * The countries / regions the app covers and their bounds, read from "configs/countries.txt" in
 * internal storage (copied there from the bundled assets). Each line is
 * {@code code,name,west,south,east,north} in degrees; empty lines and lines starting with '#'
 * are skipped. The order of the file is the order of SDBlackboard.countryList.
 */
public class GeoSense {

    public static final String COUNTRIES_FILE = "configs/countries.txt";

    private static final List<Area> areas = new ArrayList<Area>();

    public static class Area {
        /** The code the app's API takes as country / area, e.g. "sg". */
        public String apiAreaId;
        public String name;
        public double west, south, east, north;

        public boolean contains(double longitude, double latitude) {
            return longitude >= west && longitude <= east && latitude >= south && latitude <= north;
        }
    }

    /**
     * Reads the area file and fills SDBlackboard.countryList from it. Runs off the main thread
     * (SplashActivity's setup task). A missing or unreadable file leaves the lists as they were.
     */
    public static void readData() {
        File file = InternalStorage.getStorageFile(COUNTRIES_FILE);
        List<Area> read = new ArrayList<Area>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#"))
                        continue;
                    String[] f = line.split(",");
                    Area area = new Area();
                    area.apiAreaId = f[0].trim();
                    area.name = f[1].trim();
                    area.west = Double.parseDouble(f[2].trim());
                    area.south = Double.parseDouble(f[3].trim());
                    area.east = Double.parseDouble(f[4].trim());
                    area.north = Double.parseDouble(f[5].trim());
                    read.add(area);
                }
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            SDLogger.error("GeoSense: cannot read " + file + ": " + e);
            return;
        }

        List<CountryListServiceOutput> countries = new ArrayList<CountryListServiceOutput>();
        for (Area area : read) {
            CountryListServiceOutput country = new CountryListServiceOutput();
            country.countryCode = area.apiAreaId;
            country.countryName = area.name;
            countries.add(country);
        }
        synchronized (areas) {
            areas.clear();
            areas.addAll(read);
        }
        synchronized (SDBlackboard.countryList) {
            SDBlackboard.countryList.clear();
            SDBlackboard.countryList.addAll(countries);
        }
    }

    /**
     * The first area (in file order) that contains the point. A point outside every area, or
     * before readData, belongs to the current country.
     */
    public static Area getArea(double longitude, double latitude) {
        synchronized (areas) {
            for (Area area : areas) {
                if (area.contains(longitude, latitude))
                    return area;
            }
            Area current = findArea(SDBlackboard.currentCountryCode);
            if (current != null)
                return current;
        }
        Area area = new Area();
        area.apiAreaId = SDBlackboard.currentCountryCode;
        area.name = SDBlackboard.currentCountryCode;
        return area;
    }

    /**
     * The area with this code (case ignored), or null.
     */
    public static Area findArea(String apiAreaId) {
        synchronized (areas) {
            for (Area area : areas) {
                if (area.apiAreaId.equalsIgnoreCase(apiAreaId))
                    return area;
            }
        }
        return null;
    }
}
