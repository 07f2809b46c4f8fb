/*
 * Keeps a per-country in-memory list of favorites in SDBlackboard.favoriteHash in step with the
 * FavoriteDB store. Lookups scan that list in order. Single favorites are matched by type-specific
 * keys, and directions by their start and end address and place IDs. Toggles either delete a match
 * at once or open a naming dialog and then save. Saves insert into the database in an SDAsyncTask,
 * then in onPostExecute read the row back, put it at the front of the list and run the callback.
 * Most methods expect loadFavorites to have created the country's list first. syncFavorites writes
 * list positions to the database and then reloads.
 */
package evvero.mobile.modules.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import evvero.mobile.core.SDAsyncTask;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.service.DirectionFavoriteListServiceOutput;
import evvero.mobile.modules.favorite.service.FavoriteListServiceOutput;
import evvero.mobile.sd.SDBlackboard;

public class FavoriteHelper {

    /**
     * Wraps one stored favorite row; lookups read its public data field directly (favID, type,
     * hashData and the key fields).
     */
    public static class FavoriteData {

        public FavoriteData(FavoriteListServiceOutput data) {
            // A null argument is only logged, not rejected, so the wrapper is still built holding
            // null.
            if (data == null)
                SDLogger.error("favorite data can't be null");

            this.data = data;
        }

        public FavoriteListServiceOutput data;
    }

    /**
     * Deletes by id with no dialog; the callback gets a null location and whether an entry with
     * that id was found in the country list and removed.
     */
    public static void toggleFavoriteDirection(final Activity activity, final String countryCode,
                                               final Long favID, final FavoriteCallback callback)
    {
        boolean success = deleteFavorite(activity, countryCode, favID);
        if (callback != null)
            callback.onFinished(null, success, null);
    }

    /**
     * If a direction with the same endpoints exists, it is deleted and the callback gets start.
     * Otherwise the callback runs only after the dialog's save finishes in the background, and not
     * at all if the dialog is cancelled, because onNegative is empty.
     */
    public static void toggleFavoriteDirection(final Activity activity, final String countryCode,
                                               final LocationBusinessServiceOutput start,
                                               final LocationBusinessServiceOutput end,
                                               final FavoriteCallback callback)
    {
        FavoriteHelper.FavoriteData data = getFavorite(countryCode, start, end);

        if (data != null) {
            boolean success = deleteFavorite(activity, countryCode, data.data.favID);
            if (callback != null)
                callback.onFinished(start, success, null);
        } else {
            saveFavoriteDirectionWithAlert(activity, countryCode, start, end, callback);
        }
    }

    /**
     * On delete the callback always receives status true. On save it runs only once the background
     * insert ends, and not at all on cancel or on an empty name.
     */
    public static void toggleFavorite(final Activity activity, final String countryCode,
                                      final LocationBusinessServiceOutput data,
                                      final FavoriteCallback callback)
    {
        FavoriteData fav = getFavorite(countryCode, data);
        if (fav != null) {
            deleteFavorite(activity, countryCode, fav.data.favID);
            if (callback != null)
                callback.onFinished(data, true, null);
        } else {
            FavoriteHelper.saveFavoriteWithAlert(activity, countryCode, data, callback);
        }
    }

    /**
     * Returns the saveName of the first direction favorite whose four IDs match. It returns null
     * when either endpoint is null, the country has no list, nothing matches, or parsing throws.
     */
    public static String getSaveName(String countryCode, LocationBusinessServiceOutput start, LocationBusinessServiceOutput end) {
        String name = null;
        if (start != null && end != null) {
            ArrayList<FavoriteHelper.FavoriteData> listFav = SDBlackboard.favoriteHash.get(countryCode);
            if (listFav != null) {
                try {
                    for (FavoriteHelper.FavoriteData d : listFav) {
                        // Every entry's raw hashData is parsed again as a direction on each call.
                        // An exception from any entry ends the whole scan, and the exception is
                        // only printed.
                        DirectionFavoriteListServiceOutput f = new DirectionFavoriteListServiceOutput(d.data.hashData);
                        f.populateData();

                        if (f.startAddressId == start.addressID &&
                                f.startPlaceId == start.placeID &&
                                f.endAddressId == end.addressID &&
                                f.endPlaceId == end.placeID)
                        {
                            name = f.saveName;

                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return name;
    }

    /**
     * Uses the same matching as getSaveName but returns the wrapper itself, so callers such as
     * toggleFavoriteDirection can read its favID.
     */
    public static FavoriteHelper.FavoriteData getFavorite(String countryCode, LocationBusinessServiceOutput start, LocationBusinessServiceOutput end) {
        FavoriteHelper.FavoriteData result = null;
        if (start != null && end != null) {
            ArrayList<FavoriteHelper.FavoriteData> listFav = SDBlackboard.favoriteHash.get(countryCode);
            if (listFav != null) {
                try {
                    for (FavoriteHelper.FavoriteData d : listFav) {
                        DirectionFavoriteListServiceOutput f = new DirectionFavoriteListServiceOutput(d.data.hashData);
                        f.populateData();

                        if (f.startAddressId == start.addressID &&
                                f.startPlaceId == start.placeID &&
                                f.endAddressId == end.addressID &&
                                f.endPlaceId == end.placeID)
                        {
                            result = d;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Returns the first entry in list order whose type equals data.type and whose type-specific
     * key matches. A type outside the five handled below never matches, so the result stays null.
     */
    public static FavoriteData getFavorite(String countryCode, LocationBusinessServiceOutput data) {
        FavoriteHelper.FavoriteData result = null;
        ArrayList<FavoriteHelper.FavoriteData> favs = SDBlackboard.favoriteHash.get(countryCode);
        for (FavoriteHelper.FavoriteData fav : favs) {
            if (data.type != fav.data.type)
                continue;

            boolean found = false;
            if (data.type == 2) { // business
                found = fav.data.companyID == data.companyID;
            }  else if (data.type == 1) { // location
                found = fav.data.placeID == data.placeID && fav.data.addressID == data.addressID;
            }  else if (data.type == 11) { // directory
                // Directory entries match only when both directoryType values are non-null, the
                // categoryIDs are equal and the directoryType strings are equal.
                found = (fav.data.directoryType != null && data.directoryType != null) && fav.data.categoryID == data.categoryID &&
                        fav.data.directoryType.equals(data.directoryType);
            } else if (data.type == 18) { // bus route
                // A stored entry with null busNumbers never matches, even if the incoming
                // busNumbers is also null.
                found = fav.data.busNumbers != null && fav.data.busNumbers.equals(data.busNumbers);
            }  else if (data.type == 20160824) { // place without address, matched by coordinates
                // Each coordinate must differ by less than 1e-7 rather than be exactly equal. For
                // example, 103.8198000 and 103.81980004 differ by 4e-8 and match; a difference of
                // 2e-7 does not.
                found = Math.abs(fav.data.longitude - data.longitude) < 1e-7
                        && Math.abs(fav.data.latitude - data.latitude) < 1e-7;
            }

            if (found) {
                result = fav;
                break;
            }
        }

        return result;
    }

    public static boolean isFavorite(String countryCode, LocationBusinessServiceOutput data) {
        return getFavorite(countryCode, data) != null;
    }

    public static boolean isFavorite(String countryCode, LocationBusinessServiceOutput start, LocationBusinessServiceOutput end) {
        return getFavorite(countryCode, start, end) != null;
    }

    public interface FavoriteStatusCallback {
        public void onFinished(LocationBusinessServiceOutput data, boolean status, Exception e);
    }

    public interface FavoriteStatusCallbackWithId {
        public void onFinished(LocationBusinessServiceOutput data, HashMap<String, Object> hashMap, Exception e);
    }

    public interface FavoriteDirectionCallback {
        public void onFinished(LocationBusinessServiceOutput data, HashMap<String, Object> hashMap, Exception e);
    }

    public interface FavoriteCallback {
        public void onFinished(LocationBusinessServiceOutput data, boolean status, Exception e);
    }

    /**
     * onPositive receives the param given to showFavoriteAlert and the text in the edit field when
     * the button was pressed.
     */
    public interface AlertCallback {
        public void onPositive(Object param, String name);
        public void onNegative(Object param);
    }

    /**
     * Shows a dialog whose only content is an EditText prefilled with data. Setting disable makes
     * the field read-only. Because the dialog is not cancelable, only one of its two buttons
     * closes it, and each button reports the param back through the callback.
     */
    private static void showFavoriteAlert(final Context context,
                                          final String data,
                                          final String title,
                                          final boolean disable,
                                          final String positiveText,
                                          final String negativeText,
                                          final Object param,
                                          final AlertCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        final EditText editText = new EditText(context);
        // A 10-unit padding is converted through UIHelper.toPixel and rounded to whole pixels.
        int padding = Math.round(UIHelper.toPixel(10f));
        editText.setPadding(padding, padding, padding, padding);
        editText.setText(data);
        if (disable)
            editText.setEnabled(false);

        builder.setTitle(title);
        builder.setView(editText);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputText = editText.getText().toString();

                if (callback != null)
                    callback.onPositive(param, inputText);
            }
        });

        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onNegative(param);
            }
        });

        builder.create();
        builder.show();
    }

    private static void saveFavoriteWithAlert(final Context context,
                                              final String countryCode,
                                              final LocationBusinessServiceOutput data,
                                              final FavoriteCallback callback) {

        // The suggested name defaults to the venue. Type 20160824 uses "venue, address", so venue
        // "Cafe" and address "1 Main St" give "Cafe, 1 Main St". Other types use hashData's "nm"
        // value when it is present.
        String inputData = data.venue;

        if (data.type == 20160824) {
            inputData = data.venue + ", " + data.address;
        } else if (data.hashData.get("nm") != null) {
            inputData = data.hashData.get("nm");
        }

        showFavoriteAlert(context, inputData, "Save", false, "Save", "Cancel", null, new AlertCallback() {

            @Override
            public void onPositive(Object param, String name) {
                // With an empty name nothing is saved and the callback is never invoked.
                if ("".equals(name)) {
                    // an empty name is not saved
                } else {
                    // store to database
                    data.populateData();

                    // The caller's country is filled in only when the field is missing.
                    // saveFavoriteOffline uses data.countryCode both for the database row and to
                    // choose which list to prepend to.
                    if (data.countryCode == null)
                        data.countryCode = countryCode;

                    saveFavoriteOffline(context, name, data, callback);
                }
            }

            @Override
            public void onNegative(Object param) {
            }
        });
    }

    private static void saveFavoriteDirectionWithAlert(final Context context,
                                                       final String countryCode,
                                                       final LocationBusinessServiceOutput start,
                                                       final LocationBusinessServiceOutput end,
                                                       final FavoriteCallback callback) {

        // The suggested name joins the two venues, for example "Home to Office".
        String inputData = start.venue + " to " + end.venue;

        showFavoriteAlert(context, inputData, "Save Direction", false, "Save", "Cancel", null, new AlertCallback() {

            @Override
            public void onPositive(Object param, String name) {
                // Whatever text is in the field, including an empty string, is passed straight on
                // to the save.
                saveFavoriteDirectionOffline(context, countryCode, name, start, end, callback);
            }

            @Override
            public void onNegative(Object param) {
            }
        });
    }

    private static void saveFavoriteDirectionOffline(final Context context,
                                                     final String countryCode,
                                                     final String name,
                                                     final LocationBusinessServiceOutput start,
                                                     final LocationBusinessServiceOutput end,
                                                     final FavoriteCallback callback) {
        // The database insert runs in doInBackground. The list update and the callback happen in
        // onPostExecute, after the id is returned.
        SDAsyncTask<Void, Void, Long> task = new SDAsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                return FavoriteDB.getInstance(context).saveFavoriteDirection(countryCode, name, start, end);
            }

            protected void onPostExecute(Long result) {

                // An id of -1 or lower means the insert failed. On success the row is read back by
                // id, so the list holds the stored version with its favID.
                if (result > -1) {
                    FavoriteListServiceOutput fav = FavoriteDB.getInstance(context).getFavorite(result);

                    // Inserting at index 0 puts the newest favorite first. The country's list must
                    // already exist in favoriteHash.
                    SDBlackboard.favoriteHash.get(countryCode).add(0, new FavoriteHelper.FavoriteData(fav));
                }
                if (callback != null)
                    callback.onFinished(null, result > -1, null);
            }
        };
        task.executeTask();
    }

    /**
     * Runs synchronously on the calling thread. Only the first entry whose favID equals id is
     * removed from the list and deleted from the database. An id that is not in the in-memory list
     * returns false and leaves the database untouched.
     */
    public static boolean deleteFavorite(final Context context, final String countryCode, long id) {
        // delete from local persistence
        boolean success = false;
        FavoriteDB fdb = FavoriteDB.getInstance(context);

        Iterator<FavoriteHelper.FavoriteData> ite = SDBlackboard.favoriteHash.get(countryCode).iterator();
        while (ite.hasNext()) {
            FavoriteData f = ite.next();
            if (f.data.favID == id) {
                fdb.deleteFavoriteById(f.data.favID);
                ite.remove();
                success = true;
                break;
            }
        }

        return success;
    }

    /**
     * Chooses the database call by data.type and passes the numeric IDs as strings. Any other type
     * leaves id at -1, so nothing is stored and the callback gets false.
     */
    public static void saveFavoriteOffline(final Context context, final String name, final LocationBusinessServiceOutput data, final FavoriteCallback callback) {
        SDAsyncTask<Void, Void, Long> task = new SDAsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                long id = -1;
                if (data.type == 2) {
                    id = FavoriteDB.getInstance(context).saveFavoriteBusiness(data.countryCode,
                            name, Integer.toString(data.companyID), data.venue, data.address, data.phoneNumber, data.longitude, data.latitude);
                } else if (data.type == 1) {
                    id = FavoriteDB.getInstance(context).saveFavoriteLocation(data.countryCode,
                            name, Integer.toString(data.placeID),
                            Integer.toString(data.categoryID),
                            Integer.toString(data.addressID),
                            data.venue, data.address,
                            data.longitude, data.latitude);
                } else if (data.type == 11) {
                    String venue = data.venue;
                    int categoryId = data.categoryID;
                    // The directory type saved here is read from hashData's "directory_type" key,
                    // not from the directoryType field that getFavorite compares.
                    String directoryType = data.hashData.get("directory_type");

                    id = FavoriteDB.getInstance(context).saveFavoriteDirectory(
                            data.countryCode, name, directoryType, Integer.toString(data.placeID),
                            Integer.toString(categoryId), Integer.toString(data.addressID),
                            venue, data.address, data.longitude, data.latitude);
                } else if (data.type == 18) {
                    id = FavoriteDB.getInstance(context).saveFavoriteBusRoute(
                            data.countryCode, name, data.busNumbers, data.venue,
                            data.longitude, data.latitude);
                } else if (data.type == 20160824) {
                    id = FavoriteDB.getInstance(context).saveFavoriteNoAddress(
                            data.countryCode, name, data.venue, data.address, data.longitude, data.latitude);
                }

                return id;
            }

            protected void onPostExecute(Long id) {
                if (id > -1) {
                    FavoriteListServiceOutput fav = FavoriteDB.getInstance(context).getFavorite(id);
                    // The list is looked up by data.countryCode, which saveFavoriteWithAlert fills
                    // in when it is null.
                    SDBlackboard.favoriteHash.get(data.countryCode).add(0, new FavoriteData(fav));
                }
                if (callback != null)
                    callback.onFinished(data, id > -1, null);
            }
        };

        task.executeTask();
    }

    /**
     * An existing list is cleared and refilled in place, so references already returned by
     * getFavorites see the new contents. Otherwise a new list is created and registered under
     * countryCode. Runs on the calling thread.
     */
    public static void loadFavorites(final Context context, final String countryCode) {

        FavoriteDB fdb = FavoriteDB.getInstance(context);

        ArrayList<FavoriteData> list = SDBlackboard.favoriteHash.get(countryCode);

        if (list != null) {
            list.clear();
        } else {
            list = new ArrayList<FavoriteHelper.FavoriteData>();
            SDBlackboard.favoriteHash.put(countryCode, list);
        }

        // Every row returned for the country, with arguments 0 and 500, is wrapped in list order.
        List<FavoriteListServiceOutput> result = fdb.getFavorites(countryCode, 0, 500);
        for (FavoriteListServiceOutput outData : result) {
            list.add(new FavoriteData(outData));
        }
    }

    public static void syncFavorites(final Context context, final String countryCode) {
        FavoriteDB fdb = FavoriteDB.getInstance(context);

        ArrayList<FavoriteHelper.FavoriteData> list = SDBlackboard.favoriteHash.get(countryCode);
        // With no list, a temporary empty one is used, so no order is written and loadFavorites
        // then creates and registers the real list.
        if (list == null)
            list = new ArrayList<FavoriteHelper.FavoriteData>();

        // Order values count down from the list size. With three entries the first gets 3, the
        // second 2 and the third 1, so the front of the list carries the highest value.
        Iterator<FavoriteHelper.FavoriteData> ite = list.iterator();
        int size = list.size();
        while (ite.hasNext()) {
            FavoriteData f = ite.next();

            fdb.updateFavoriteOrder(f.data.favID, size);
            size--;
        }

        // Reloading replaces the in-memory entries with what the database now returns for this
        // country.
        loadFavorites(context, countryCode);
    }

    /**
     * sync all keys
     */
    public static void syncFavorites(final Context context) {
        // Runs the per-country sync, including its reload, for every country key already present
        // in favoriteHash.
        for (String countryCode : SDBlackboard.favoriteHash.keySet()) {
            syncFavorites(context, countryCode);
        }
    }

    /**
     * Returns the shared live list, not a copy, or null if the country was never loaded. Changes
     * made by callers alter the state every other method here reads.
     */
    public static ArrayList<FavoriteData> getFavorites(String countryCode) {
        return SDBlackboard.favoriteHash.get(countryCode);
    }
}
