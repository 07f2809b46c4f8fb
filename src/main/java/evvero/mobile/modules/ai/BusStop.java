/*
 * Loads a bus stop table from the app's assets as one text block and answers two kinds of lookup
 * over it: the nearest stops to a coordinate, and stops whose text matches a query. Every lookup
 * splits the block into rows, skips the first row, and splits each row by ";". Field 0 becomes the
 * location text, field 1 the venue, field 2 the stop ID, and fields 3 and 4 the longitude and
 * latitude. Results go into the shared busStopDataList. The nearest-stop lookups report through
 * the Callback. getNearestBusStop and both searches also pass their results to the
 * BusStopCollection that setupCollection creates.
 */
package evvero.mobile.modules.ai;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

public class BusStop {
    /**
     * The nearest-stop lookups read up to field 4 of each row and the text searches read up to
     * field 2, so a shorter row throws ArrayIndexOutOfBoundsException.
     */
    public String catList;
    /**
     * The searches always clear this list, and the nearest-stop lookups clear it only when
     * proximity is negative. Both searches return this same list object, so a caller that keeps it
     * sees it refilled by the next lookup.
     */
    public List<BusStopData> busStopDataList = new ArrayList<>();
    /**
     * This stays null until setupCollection runs, so getNearestBusStop and both searches must not
     * run before it.
     */
    public BusStopCollection busStopCollection;

    public Callback callback;

    public interface Callback {
        void onResultForLocationRequest(List<BusStopData> dataList);
        void onResult(int leftReqCnt);
    }

    public static class BusStopData {
        public String venue;
        public String location;
        public String busStopId;
        public double distance;

        public BusStopData(String venue, String location, String busStopId, double distance) {
            this.venue = venue;
            this.location = location;
            this.busStopId = busStopId;
            this.distance = distance;
        }

        public void update(String venue, String location, String busStopId, double distance) {
            this.venue = venue;
            this.location = location;
            this.busStopId = busStopId;
            this.distance = distance;
        }
    }

    public BusStop(Context c, Callback callback) {
        this.callback = callback;
        // The Context is cast to Activity, so any other kind of Context throws ClassCastException
        // here.
        ReadAssetsFiles readAssetsFiles = new ReadAssetsFiles((Activity)c);
        catList = readAssetsFiles.readBusStopList();
        Log.d("SingaporeMapAI", "BusStop, initialize, catList size " + catList.length());
    }

    public void setupCollection(ChatHistory ch) {
        busStopCollection = new BusStopCollection(ch);
    }

    // nearest bus stops, handed to the callback as a list instead of being collected
    public void getNearestBusStopForLocationRequest(double userLat, double userLng, double proximity, int numOfResult) {
        // Callers start with a negative proximity; only the recursive passes keep what is listed.
        if (proximity < 0) busStopDataList.clear();
        // The candidate starts with null fields and a distance of 1,000,000 m, so any closer stop
        // replaces it. If no stop lies beyond proximity, this placeholder is itself added as a
        // result.
        BusStopData tmpData = new BusStopData(null, null, null, 1000000);

        String[] busStopList = catList.split("\n");
        int busStopCount = 0;
        for (String busStop : busStopList) {
            // The post-increment test is false only for the first row, so that row is never
            // parsed.
            if (busStopCount++ > 0) {
                String[] busStopInfo = busStop.split(";");
                // Longitude comes before latitude in the row. A non-numeric value throws
                // NumberFormatException and ends the whole lookup.
                double lng = Double.parseDouble(busStopInfo[3]);
                double lat = Double.parseDouble(busStopInfo[4]);
                double dist = haversine(userLat, userLng, lat, lng);
                // The strict test against proximity drops the stop taken on the previous pass, and
                // also drops any other stop at exactly that distance, so ties are lost. The strict
                // test against the candidate keeps the first of two equal stops in row order.
                if (dist > proximity && dist < tmpData.distance) {
                    tmpData.update(
                            "Bus Stop " + busStopInfo[1].trim(),
                            StringHelper.modifiedBusStopName(busStopInfo[0].replaceAll("Bus stop at", "")).trim(),
                            busStopInfo[2].trim(),
                            dist);
                }
            }
        }
        // The passes of one search count toward numOfResult. For example, numOfResult 3 makes
        // three passes, with proximity -1, then d1, then d2.
        busStopDataList.add(tmpData);

        // search again beyond the last found distance until enough results are collected
        if (busStopDataList.size() < numOfResult) {
            // Each recursion rescans every row, so n results cost n full scans and n stack frames.
            // The list is kept because the new proximity is never negative.
            getNearestBusStopForLocationRequest(userLat, userLng, tmpData.distance, numOfResult);
        } else {
            callback.onResultForLocationRequest(busStopDataList);
        }
    }

    /**
     * Uses the same pass-by-pass search as the location-request variant, but the finished list
     * goes into busStopCollection, and the callback receives only leftReqCnt, unchanged.
     */
    public void getNearestBusStop(double userLat, double userLng, double proximity, int numOfResult, int leftReqCnt) {
        if (proximity < 0) busStopDataList.clear();
        BusStopData tmpData = new BusStopData(null, null, null, 1000000);

        String[] busStopList = catList.split("\n");
        int busStopCount = 0;
        for (String busStop : busStopList) {
            if (busStopCount++ > 0) {
                String[] busStopInfo = busStop.split(";");
                double lng = Double.parseDouble(busStopInfo[3]);
                double lat = Double.parseDouble(busStopInfo[4]);
                double dist = haversine(userLat, userLng, lat, lng);
                if (dist > proximity && dist < tmpData.distance) {
                    tmpData.update(
                            "Bus Stop " + busStopInfo[1].trim(),
                            StringHelper.modifiedBusStopName(busStopInfo[0].replaceAll("Bus stop at", "")).trim(),
                            busStopInfo[2].trim(),
                            dist);
                }
            }
        }
        busStopDataList.add(tmpData);

        // search again beyond the last found distance until enough results are collected
        if (busStopDataList.size() < numOfResult) {
            getNearestBusStop(userLat, userLng, tmpData.distance, numOfResult, leftReqCnt);
        } else {
            for (BusStopData busStopData : busStopDataList) {
                // The distance is rounded to whole meters, so 152.6 becomes "153". A distance of
                // exactly 0 becomes an empty string.
                busStopCollection.collectResult(busStopData.venue, busStopData.location, busStopData.distance > 0 ? String.valueOf(Math.round(busStopData.distance)) : "");
            }
            callback.onResult(leftReqCnt);
        }
    }

    /**
     * With exactMatch and some text, every word must appear somewhere in one field, and the method
     * returns early on any hit. A stop that matches in several fields, or for both loc and query,
     * is added once per match, so the list can hold duplicates.
     */
    public List<BusStopData> searchBusStopContains(String query, String loc, boolean exactMatch) {
        String[] busStopList = catList.split("\n");
        busStopDataList.clear();

        // if the free text search type is exact match
        if((!query.isEmpty() || !loc.isEmpty()) && exactMatch) {
            // only locations, such as provided by location entity
            if(!loc.isEmpty()) {
                findMatchingLocation(busStopList, 0, loc);
                findMatchingLocation(busStopList, 1, loc);
            }
            // then the entire query expression
            if(!query.isEmpty()) {
                findMatchingLocation(busStopList, 0, query);
                findMatchingLocation(busStopList, 1, query);
                findMatchingLocation(busStopList, 2, query);
            }

            if(busStopDataList.size() > 0) {
                for (BusStopData busStopData : busStopDataList) {
                    // Exact-phase results carry distance 0.0, which is sent here as "0", while the
                    // fallback below sends an empty string.
                    busStopCollection.collectResult(busStopData.venue, busStopData.location, String.valueOf(Math.round(busStopData.distance)));
                }
                return busStopDataList;
            }
        }

        // otherwise, or if exact match did not yield any result, match by keyword (exact match) or substring
        String text = loc.isEmpty() ? query : loc;
        int busStopCount = 0;
        for (String busStop : busStopList) {
            // The list is still empty here, because a non-empty exact phase has already returned.
            if (busStopCount++ == 0) continue;
            String[] busStopInfo = busStop.split(";");
            // Joins the location text, the venue with any parenthesised content removed, and the
            // stop ID, so the text can hit any of the three.
            String toMatch = busStopInfo[0].replaceAll("Bus stop at", "").trim().toLowerCase() + " " + StringHelper.removeParenthesesContent(busStopInfo[1]).trim().toLowerCase() + " " + busStopInfo[2].trim().toLowerCase();
            toMatch = StringHelper.modifiedBusStopName(toMatch).trim().toLowerCase();
            // The fallback filters by loc, or by query when loc is empty. With exactMatch, runs of
            // whitespace become "|", so any one whole word matches: "orchard road" becomes
            // "orchard|road". The text is used as regex text, so any regex characters in it keep
            // their meaning. Without exactMatch, an empty text matches every line.
            if (exactMatch ? containsKeyword(text.trim().replaceAll("\\s+", "|"), toMatch) : toMatch.contains(text.trim().toLowerCase())) {
                busStopDataList.add(new BusStopData(
                        "Bus Stop " + busStopInfo[1].trim(),
                        StringHelper.modifiedBusStopName(busStopInfo[0].replaceAll("Bus stop at", "")).trim(),
                        busStopInfo[2].trim(),
                        0.0));
            }
        }

        if(busStopDataList.size() > 0) {
            for (BusStopData busStopData : busStopDataList) {
                busStopCollection.collectResult(busStopData.venue, busStopData.location, busStopData.distance > 0 ? String.valueOf(Math.round(busStopData.distance)) : "");
            }
        }
        return busStopDataList;
    }

    /**
     * Works like the loc overload but without loc. The exact phase checks only fields 0 and 1, and
     * the fallback leaves out the stop ID, so an ID cannot match here.
     */
    public List<BusStopData> searchBusStopContains(String query, boolean exactMatch) {
        String[] busStopList = catList.split("\n");
        busStopDataList.clear();

        // if the free text search type is exact match
        if(!query.isEmpty() && exactMatch) {
            findMatchingLocation(busStopList, 0, query);
            findMatchingLocation(busStopList, 1, query);

            if(busStopDataList.size() > 0) {
                for (BusStopData busStopData : busStopDataList) {
                    busStopCollection.collectResult(busStopData.venue, busStopData.location, String.valueOf(Math.round(busStopData.distance)));
                }
                return busStopDataList;
            }
        }

        // otherwise, or if exact match did not yield any result, match by keyword (exact match) or substring
        int busStopCount = 0;
        for (String busStop : busStopList) {
            if (busStopCount++ == 0) continue;
            String[] busStopInfo = busStop.split(";");
            // to take care if there is any space character near the separator
            String toMatch = busStopInfo[0].replaceAll("Bus stop at", "").trim().toLowerCase() + " " + StringHelper.removeParenthesesContent(busStopInfo[1]).trim().toLowerCase();
            toMatch = StringHelper.modifiedBusStopName(toMatch).trim().toLowerCase();
            if (exactMatch ? containsKeyword(query.trim().replaceAll("\\s+", "|"), toMatch) : toMatch.contains(query.trim().toLowerCase())) {
                busStopDataList.add(new BusStopData(
                        "Bus Stop " + busStopInfo[1].trim(),
                        StringHelper.modifiedBusStopName(busStopInfo[0].replaceAll("Bus stop at", "")).trim(),
                        busStopInfo[2].trim(),
                        0.0));
            }
        }

        if(busStopDataList.size() > 0) {
            for (BusStopData busStopData : busStopDataList) {
                busStopCollection.collectResult(busStopData.venue, busStopData.location, busStopData.distance > 0 ? String.valueOf(Math.round(busStopData.distance)) : "");
            }
        }
        return busStopDataList;
    }

    // adds every bus stop whose given field contains all words of the location
    private void findMatchingLocation(String[] bsList, int fieldIndex, String location) {
        // Words are split on single spaces, so a double space yields an empty word that every
        // field contains. A location that is blank after trimming becomes one empty word, and
        // every stop is added.
        String[] words = location.trim().split(" ");
        int busStopCount = 0;
        for (String busStop : bsList) {
            if (busStopCount++ == 0) continue;
            String[] busStopInfo = busStop.trim().split(";");
            int matchFound = 0;
            for (String toSearch : words) {
                String toMatch = busStopInfo[fieldIndex].trim();
                // Field 0 loses "Bus stop at" and is lowercased, field 1 loses its parenthesised
                // content, and field 2 is used unchanged. All three then go through
                // modifiedBusStopName before the substring test.
                toMatch = (fieldIndex == 0 ? toMatch.replaceAll("Bus stop at", "").toLowerCase() : (fieldIndex == 1 ? StringHelper.removeParenthesesContent(toMatch).trim().toLowerCase() : toMatch));
                // This is a substring test, not a whole-word test, so "ang mo" matches a field
                // containing "ang mo kio ave 3".
                if (StringHelper.modifiedBusStopName(toMatch).trim().toLowerCase().contains(toSearch.toLowerCase())) {
                    matchFound += 1;
                } else {
                    matchFound = 0;
                    break;
                }
            }
            // The count is positive only when every word matched, because any miss resets it to 0
            // and stops the loop.
            if (matchFound > 0) {
                busStopDataList.add(new BusStopData(
                        "Bus Stop " + busStopInfo[1].trim(),
                        StringHelper.modifiedBusStopName(busStopInfo[0].replaceAll("Bus stop at", "")).trim(),
                        busStopInfo[2].trim(),
                        0.0));
            }
        }
    }

    /**
     * Wraps the alternatives in word boundaries, so "orchard|road" finds "orchard" in "orchard
     * blvd" but not in "orchardgate". Text that is not a valid regex returns false instead of
     * throwing. An empty regex matches any input that contains a word character.
     */
    private static boolean containsKeyword(String regex, String input) {
        if (input == null || input.isEmpty()) {
            return false;
        }
        // case-insensitive match
        Pattern pattern;
        try {
            pattern = Pattern.compile("\\b("+ regex +")\\b", Pattern.CASE_INSENSITIVE);
        } catch (java.util.regex.PatternSyntaxException e) {
            return false;
        }
        java.util.regex.Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    public static List<String> removeDuplicates(List<String> list) {
        //Create a new LinkedHashSet with the elements of the list
        LinkedHashSet<String> set = new LinkedHashSet<>(list);

        // return a new list without duplicates
        return new ArrayList<>(set);
    }

    private static double haversine(double userLat, double userLng, double busStopLat, double busStopLng) {
        // This is the Earth's radius in kilometres, and the result is scaled by 1000 to meters. A
        // latitude gap of 0.001 degrees gives about 6371 × 0.0000175 × 1000 ≈ 111 m.
        double R = 6371;

        double latDiff = Math.toRadians(busStopLat - userLat);
        double lngDiff = Math.toRadians(busStopLng - userLng);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2)
                + Math.cos(Math.toRadians(userLat)) * Math.cos(Math.toRadians(busStopLat))
                * Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c * 1000;
        return Math.abs(distance);
    }
}
