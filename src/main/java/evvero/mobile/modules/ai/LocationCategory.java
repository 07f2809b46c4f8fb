/*
 * Looks up location categories in a text list read from app assets, where each line holds an id
 * and a name separated by a colon. The constructor loads the whole list once into catList. Each
 * search method splits it again on newlines and colons, collects ids or name variants from
 * matching lines, and returns them without duplicates in first-seen order. searchCatID matches
 * whole names, searchCatIDEndsWith matches on the line ending, and searchCatList pages through
 * lines by position.
 */
package evvero.mobile.modules.ai;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationCategory {
    public String catList;
    public LocationCategory(Context context){
        // The context must be an Activity, since it is cast before ReadAssetsFiles reads the list.
        this.catList = new ReadAssetsFiles((Activity) context).readLocationCatList();
        Log.d("SingaporeMapAI", "LocationCategory, initialize, catList size " + this.catList.length());
    }
    /**
     * Matches names exactly, ignoring case and surrounding spaces. A search containing commas is
     * split, and each item is tried. searchType selects the output: 1 ids, 2 names, 3 lowercase names, 4
     * lowercase names with keyword removed as a whole word. Any other value returns an empty list.
     */
    public List<String> searchCatID(String search, int searchType, String keyword) {
        String[] data = this.catList.split("\n");
        List<String> listCatID = new ArrayList<>();
        List<String> listCatName = new ArrayList<>();
        for(String line : data){
            // Each line needs a colon or result[1] throws; any text after a second colon is
            // ignored.
            String[] result = line.split(":");
            if (search.contains(",")) {
                // Example: "Cafe, Bakery" is tried as "Cafe" and "Bakery" after trimming; if one
                // line matches several items, its id is added more than once until
                // removeDuplicates runs.
                String[] listData = search.split(",");
                for(String item : listData) {
                    if(result[1].trim().equalsIgnoreCase(item.trim())) {
                        listCatID.add(result[0]);
                        if(searchType == 2){
                            // Replaces "&amp;" only between word characters, e.g. "Food&amp;Drink"
                            // becomes "Food&Drink".
                            listCatName.add(result[1].replaceAll("\\b&amp;\\b", "&"));
                        }
                        if(searchType == 3){
                            listCatName.add(result[1].toLowerCase().replaceAll("\\b&amp;\\b", "&"));
                        }
                        if(searchType == 4){
                            String cat = "";
                            // The keyword is compiled as a regex and matched against the lowercase
                            // name, so a keyword with uppercase letters finds nothing; "food
                            // court" with keyword "court" leaves "food".
                            Pattern pattern = Pattern.compile("\\b" + keyword + "\\b");
                            Matcher matcher = pattern.matcher(result[1].toLowerCase());
                            cat = matcher.replaceAll("");
                            // The length check runs before trimming, so a name that leaves only
                            // spaces adds an empty string.
                            if(cat.length() > 0){
                                listCatName.add(cat.trim().toLowerCase().replaceAll("\\b&amp;\\b", "&"));
                            }
                        }
                    }
                }
            } else {
                if(result[1].trim().equalsIgnoreCase(search.trim())) {
                    listCatID.add(result[0]);
                    if(searchType == 2){
                        listCatName.add(result[1].replaceAll("\\b&amp;\\b", "&"));
                    }
                    if(searchType == 3){
                        listCatName.add(result[1].toLowerCase().replaceAll("\\b&amp;\\b", "&"));
                    }
                    if(searchType == 4){
                        String cat = "";
                        Pattern pattern = Pattern.compile("\\b" + keyword + "\\b");
                        Matcher matcher = pattern.matcher(result[1].toLowerCase());
                        cat = matcher.replaceAll("");
                        if(cat.length() > 0){
                            listCatName.add(cat.trim().toLowerCase().replaceAll("\\b&amp;\\b", "&"));
                        }
                    }
                }
            }
        }
        if(searchType == 1){
            return removeDuplicates(listCatID);
        }else{
            return removeDuplicates(listCatName);
        }
    }
    public List<String> searchCatIDEndsWith(String search, int searchType, String keyword) {
        String[] data = this.catList.split("\n");
        List<String> listCatID = new ArrayList<>();
        List<String> listCatName = new ArrayList<>();
        for(String line : data){
            // The whole line must end with ":" plus the search, ignoring case, so "Restaurant"
            // matches "5:Restaurant" but not "5:Italian Restaurant".
            if(line.trim().toLowerCase().endsWith(":" + search.trim().toLowerCase())) {
                String[] result = line.split(":");
                listCatID.add(result[0]);
                if(searchType == 2){
                    listCatName.add(result[1].replaceAll("\\b&amp;\\b", "&"));
                }
                if(searchType == 3){
                    listCatName.add(result[1].toLowerCase().replaceAll("\\b&amp;\\b", "&"));
                }
                if(searchType == 4){
                    String cat = "";
                    // Here the keyword has no word boundaries and every occurrence is removed, so
                    // "bar" turns "barbecue bar" into "becue" after trimming.
                    cat = result[1].toLowerCase().replaceAll(keyword, "");
                    if(cat.length() > 0){
                        listCatName.add(cat.trim().toLowerCase().replaceAll("\\b&amp;\\b", "&"));
                    }
                }
            }
        }
        if(searchType == 1){
            return removeDuplicates(listCatID);
        }else{
            return removeDuplicates(listCatName);
        }
    }
    public static List<String> removeDuplicates(List<String> list) {
        Set<String> set = new LinkedHashSet<>(list);
        return new ArrayList<>(set);
    }
    /**
     * Returns lowercase names for lines from position start up to but not including end, skipping
     * names already contained in origin (ignoring case). Skipped lines still count toward the
     * position, so start 0, end 3 and origin "cafe near me" drop a "Cafe" line from the first
     * three.
     */
    public List<String> searchCatList(int start, int end, String origin){
        String[] data = this.catList.split("\n");
        int index = 0;
        List<String> titles = new ArrayList<>();
        for(String line : data){
            if(index >= end){ break; }
            if(index >= start){
                String[] result = line.split(":");
                if(!origin.toLowerCase().contains(result[1].toLowerCase())){
                    titles.add(result[1].toLowerCase());
                }
            }
            index++;
        }
        return titles;
    }
}
