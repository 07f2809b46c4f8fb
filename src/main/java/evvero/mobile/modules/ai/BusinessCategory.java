package evvero.mobile.modules.ai;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds the list of ID/name pairs of the whole Business Category.
 */

public class BusinessCategory {

    /**
     * This stays false until the backend categories have been merged into catList.
     */
    public boolean readyToCont = false;
    public String catList;
    public List<CollectBusinessCategory.BusinessCategory> businessCategories;
    public CollectBusinessCategory collectBusinessCategory;

    /**
     * Load the list from the app's assets, then fetch the categories from the backend.
     */
    public BusinessCategory(Context c) {
        // c must be an Activity for this cast.
        ReadAssetsFiles readAssetsFiles = new ReadAssetsFiles((Activity)c);
        catList = readAssetsFiles.readBusinessCatList();
        Log.d("SingaporeMapAI", "BusinessCategory, initialize, catList size " + catList.length());

        readyToCont = false;
        collectBusinessCategory = new CollectBusinessCategory(c, new CollectBusinessCategory.Callback() {
            @Override
            public void onResult() {
                addCategoryIfNotExists();
            }
        });
        // The callback runs addCategoryIfNotExists, which is the only place readyToCont becomes
        // true.
        collectBusinessCategory.getParentID();
    }

    /**
     * Define whether to add some extra supplementary phrase to the search result.
     */
    public String withPhoneNumberOrWebsite(String query, String catName) {
        // The phrase is added when either text contains "delivery", in any case.
        if(query.trim().toLowerCase().contains("delivery") || catName.trim().toLowerCase().contains("delivery")) {
            return " which have phone numbers or websites";
        } else {
            return "";
        }
    }

    /**
     * If the category retrieved from the backend is not yet exist in local variable, then it will be inserted to the local variable.
     * The purpose is so that the newly added category can be matched in the future.
     */
    private void addCategoryIfNotExists() {
        businessCategories = collectBusinessCategory.businessCategories;
        if(businessCategories.size() > 0) {
            StringBuilder updatedCatList = new StringBuilder();
            String[] catList = this.catList.split("\n");
            for (CollectBusinessCategory.BusinessCategory bizCat : businessCategories) {
                boolean ignore = false;
                for (String cat : catList) {
                    String[] catInfo = cat.split(",");  // format of cat is catID,catName
                    // A backend entry is skipped when its ID or its name matches an asset line,
                    // ignoring case and surrounding spaces. Every asset line needs a comma, or
                    // catInfo[1] is out of bounds. Backend entries are not compared with each
                    // other, so repeated ones are all appended.
                    if(catInfo[0].trim().equalsIgnoreCase(bizCat.catID.trim()) || catInfo[1].trim().equalsIgnoreCase(bizCat.catName.trim())) {
                        ignore = true;
                        break;
                    }
                }
                if(!ignore) {
                    String toAdd = bizCat.catID + "," + bizCat.catName;
                    Log.d("SingaporeMapAI", "BusinessCategory, addCategoryIfNotExists, add: " + toAdd);
                    // A newline goes before each new entry, which keeps one catID,catName pair per
                    // line.
                    updatedCatList.append("\n");
                    updatedCatList.append(toAdd);
                }
            }
            if(!updatedCatList.toString().isEmpty()) {
                Log.d("SingaporeMapAI", "BusinessCategory, addCategoryIfNotExists, catList length before: " + this.catList.length());
                this.catList = this.catList + updatedCatList;
                Log.d("SingaporeMapAI", "BusinessCategory, addCategoryIfNotExists, catList length after: " + this.catList.length());
            }
        }
        // This is set even when the backend returned no categories.
        readyToCont = true;
    }

    /**
     * To search the category based on the entity (keyword) that user provides, then choose whether to return catID or catName.
     * @param catName keyword of category (entity)
     * @param isRestaurant whether to append "restaurants" to category names that don't contain it
     * @param searchType 1: return all matching catID, 2: return all matching catName after replacing '&amp;' with '&', 3: same as 2 but in lower case, 4: lower case catName with the query sentence removed from it
     * @param querySentence the query that contains the category keyword
     * @return list of string that is decided by the search type - either catID or catName
     */
    public List<String> searchCatID(String catName, boolean isRestaurant, int searchType, String querySentence) {
        String[] catList = this.catList.split("\n");
        List<String> results = new ArrayList<>();
        List<String> searchResultCatName = new ArrayList<>();
        for (String cat : catList) {
            // A line matches when it contains catName, or when catName contains the whole line,
            // both trimmed and lowercased. The line includes the ID, so catName can match on it.
            // An empty catName matches every line.
            if (cat != null && !cat.isEmpty() && (cat.trim().toLowerCase().contains(catName.trim().toLowerCase()) || catName.trim().toLowerCase().contains(cat.trim().toLowerCase()))) {
                String[] catInfo = cat.split(",");  // format of cat is catID,catName
                if (catInfo.length > 1) {
                    results.add(catInfo[0]);
                    if (searchType == 2) {
                        // \b&amp;\b only replaces an entity with word characters on both sides.
                        // "Food&amp;Drink" becomes "Food&Drink", but "Food &amp; Drink" is
                        // unchanged. With isRestaurant, names without "restaurant" get " Restaurants".
                        searchResultCatName.add(catInfo[1].replaceAll("\\b&amp;\\b", "&") + (!catInfo[1].trim().toLowerCase().contains("restaurant") && isRestaurant ? " Restaurants" : "") + withPhoneNumberOrWebsite(catName, catInfo[1]));
                    } else if (searchType == 3) {
                        searchResultCatName.add(catInfo[1].toLowerCase().replaceAll("\\b&amp;\\b", "&") + (!catInfo[1].trim().toLowerCase().contains("restaurant") && isRestaurant ? " restaurants" : "") + withPhoneNumberOrWebsite(catName, catInfo[1]));
                    } else if(searchType == 4) {
                        // querySentence is used as regex text, and only its whole-word occurrences
                        // are removed.
                        String plainCat = catInfo[1].toLowerCase().replaceAll("\\b" + querySentence + "\\b", "");
                        plainCat = plainCat + (!catInfo[1].trim().toLowerCase().contains("restaurant") && isRestaurant ? " restaurants" : "") + withPhoneNumberOrWebsite(catName, catInfo[1]);
                        if(plainCat.length() > 0) {
                            // The restaurant check here reads plainCat, which already holds the
                            // suffix from the line above. So across these two lines the suffix is
                            // added at most once.
                            searchResultCatName.add(plainCat.trim().toLowerCase().replaceAll("\\b&amp;\\b", "&") + (!plainCat.trim().toLowerCase().contains("restaurant") && isRestaurant ? " restaurants" : "") + (plainCat.contains(" which have phone numbers or websites") ? "" : withPhoneNumberOrWebsite(catName, plainCat)));
                        }
                    }
                } else {
                    Log.d("SingaporeMapAI", "BusinessCategory, searchCatID, abnormal category name: " + cat);
                }
            }
        }
        // Type 1 returns IDs and any other type returns names. Types outside 1 to 4 give an empty
        // list. Both keep first-seen order without duplicates.
        if(searchType == 1) {
            return removeDuplicates(results);
        } else {
            return removeDuplicates(searchResultCatName);
        }
    }

    /**
     * To search the category based on the entity (keyword) that user provides, then choose whether to return catID or catName.
     * @param catName keyword of category (entity)
     * @param searchType 1: return all matching catID, 2: return all matching catName after replacing '&amp;' with '&', 3: same as 2 but in lower case, 4: lower case catName with the query sentence removed from it
     * @param querySentence the query that contains the category keyword
     * @return list of string that is decided by the search type - either catID or catName
     */
    public List<String> searchCatID(String catName, int searchType, String querySentence) {
        // This uses the same matching as above, but adds no restaurant suffix or phone-and-website
        // phrase.
        String[] catList = this.catList.split("\n");
        List<String> results = new ArrayList<>();
        List<String> searchResultCatName = new ArrayList<>();
        for (String cat : catList) {
            if (cat != null && !cat.isEmpty() && (cat.trim().toLowerCase().contains(catName.trim().toLowerCase()) || catName.trim().toLowerCase().contains(cat.trim().toLowerCase()))) {
                String[] catInfo = cat.split(",");  // format of cat is catID,catName
                if (catInfo.length > 1) {
                    results.add(catInfo[0]);
                    if (searchType == 2) {
                        searchResultCatName.add(catInfo[1].replaceAll("\\b&amp;\\b", "&"));
                    } else if (searchType == 3) {
                        searchResultCatName.add(catInfo[1].toLowerCase().replaceAll("\\b&amp;\\b", "&"));
                    } else if(searchType == 4) {
                        String plainCat = catInfo[1].toLowerCase().replaceAll("\\b" + querySentence + "\\b", "");
                        if(plainCat.length() > 0) {
                            searchResultCatName.add(plainCat.trim().toLowerCase().replaceAll("\\b&amp;\\b", "&"));
                        }
                    }
                } else {
                    Log.d("SingaporeMapAI", "BusinessCategory, searchCatID, abnormal category name: " + cat);
                }
            }
        }
        if(searchType == 1) {
            return removeDuplicates(results);
        } else {
            return removeDuplicates(searchResultCatName);
        }
    }

    public List<String> searchCatIDEndsWith(String catName, int searchType, String querySentence) {
        String[] catList = this.catList.split("\n");
        List<String> results = new ArrayList<>();
        List<String> searchResultCatName = new ArrayList<>();
        for (String cat : catList) {
            // endsWith is checked on the whole catID,catName line, so it tests the end of the
            // name.
            if (cat != null && !cat.isEmpty() && (cat.trim().toLowerCase().endsWith(catName.trim().toLowerCase()))) {
                String[] catInfo = cat.split(",");  // format of cat is catID,catName
                if (catInfo.length > 1) {
                    results.add(catInfo[0]);
                    if (searchType == 2) {
                        searchResultCatName.add(catInfo[1].replaceAll("\\b&amp;\\b", "&"));
                    } else if (searchType == 3) {
                        searchResultCatName.add(catInfo[1].toLowerCase().replaceAll("\\b&amp;\\b", "&"));
                    } else if(searchType == 4) {
                        String plainCat = catInfo[1].toLowerCase().replaceAll("\\b" + querySentence + "\\b", "");
                        if(plainCat.length() > 0) {
                            searchResultCatName.add(plainCat.trim().toLowerCase().replaceAll("\\b&amp;\\b", "&"));
                        }
                    }
                } else {
                    Log.d("SingaporeMapAI", "BusinessCategory, searchCatIDEndsWith, abnormal category name: " + cat);
                }
            }
        }
        if(searchType == 1) {
            return removeDuplicates(results);
        } else {
            return removeDuplicates(searchResultCatName);
        }
    }

    /**
     * This keeps the first occurrence of each string, in the original order.
     */
    public static List<String> removeDuplicates(List<String> list) {
        //Create a new LinkedHashSet with the elements of the list
        LinkedHashSet<String> set = new LinkedHashSet<>(list);

        // return a new list without duplicates
        return new ArrayList<>(set);
    }

    /**
     * Return list of categories that are not to do with food
     * @param startIndex index of the first non-food category to return
     * @param maxItemsToGet index of the non-food category to stop at
     */
    public List<String> filterOtherCatList(int startIndex, int maxItemsToGet) {
        String[] catList = this.catList.split("\n");

        List<String> results = new ArrayList<>();

        // matches() needs the whole line to match, so the surrounding .* let a food word appear
        // anywhere in the line, including the ID part.
        String foodRegex = ".*\\b(restaurant|restaurants|food|foods|cuisine)\\b.*";
        // case-insensitive match against food related words
        Pattern p = Pattern.compile(foodRegex, Pattern.CASE_INSENSITIVE);
        // count only advances on non-food lines, so startIndex and maxItemsToGet are positions
        // among those lines. For example, 10 and 20 return at most 10 names. Lines without a comma
        // still advance count but add nothing.
        int count = 0;
        for (String entry : catList) {
            if (entry != null && !entry.isEmpty() && !p.matcher(entry).matches()) {
                if(count >= maxItemsToGet)
                    break;
                if(count >= startIndex) {
                    String[] catInfo = entry.split(",");
                    if (catInfo.length > 1) {
                        results.add(catInfo[1].toLowerCase());
                    }
                }
                count++;
            }
        }
        return results;
    }
}
