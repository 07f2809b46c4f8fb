/*
 * Stores a user's saved favorites in a local SQLite database. Each favorite has one shared row in
 * main_table and one detail row in a table chosen by a numeric type code: 1 location, 2 business,
 * 3 direction, 11 directory, 18 bus route, 20160824 no-address. Every save method inserts the main
 * row through insertMainTable, which stamps the creation time and the next display order, then
 * writes the detail row keyed by the new _id inside the same transaction. Reads join detail rows
 * to main rows, filter by country code, and turn each cursor row into a FavoriteListServiceOutput
 * through a map of short string keys. One FavoriteDB from getInstance holds one writable
 * connection from the shared FavoriteDBHelper, and every data method uses that connection
 * directly.
 */
package evvero.mobile.modules.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.service.DirectionFavoriteListServiceOutput;
import evvero.mobile.modules.favorite.service.FavoriteListServiceOutput;

/**
 * The type codes are matched by separate if-chains in deleteFavoriteById, getFavorite,
 * countFavorite and the single-type getFavorites, plus fixed lists in getCountAllTables and the
 * combined getFavorites. Adding a type therefore means touching every one of those, plus a save
 * method, a create method, a list query, an entry class and onCreate.
 */
public class FavoriteDB {

    /**
     * Created lazily by getInstance; volatile so a reference written by one thread is visible to
     * others.
     */
    private static volatile FavoriteDB staticInstance = null;

    /**
     * The shared helper singleton; closing it also closes the database object it handed out.
     */
    private FavoriteDBHelper mDbHelper;
    /**
     * The connection every query and write uses; null until open() runs, and close() does not set
     * it back to null.
     */
    private SQLiteDatabase mDatabase = null;

    /**
     * Builds the instance from the application context, so the singleton keeps no reference to the
     * caller's own context, and opens it on the first call only. Later calls return the same
     * object without reopening it, even after close().
     */
    public static FavoriteDB getInstance(Context pContext) {
        if (staticInstance == null) {
            staticInstance = new FavoriteDB(pContext.getApplicationContext());
            // open() has to run before any data method, because they all dereference mDatabase
            // without checking it.
            staticInstance.open();
        }
        return staticInstance;
    }

    private FavoriteDB(Context pContext) {
        this.mDbHelper = FavoriteDBHelper.getInstance(pContext);
    }

    /**
     * Closes any earlier connection through the helper before fetching a writable one, so calling
     * open() twice still leaves a single live connection. getWritableDatabase may first create the
     * file and run the helper's onCreate or onUpgrade.
     */
    public void open() {
        if (null != mDatabase) {
            this.close();
        }
        this.mDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper rather than mDatabase, which closes the helper's cached database.
     * mDatabase still points at the closed object afterwards, so data methods cannot work until
     * open() is called again.
     */
    public void close() {
        if (null != mDatabase && mDatabase.isOpen()) {
            this.mDbHelper.close();
        }
    }

    /**
     * Writes the main row with type 1 and the location detail row in one transaction. Returns the
     * new main _id, or -1 when an exception is thrown or the detail insert is rejected. A rejected
     * insert returns -1 without throwing, so its result is checked to reach the rollback.
     */
    long saveFavoriteLocation(String countryCode, String savedName, String placeId, String categoryId,
                              String addressId, String venueText, String addressText, Double longitude, Double latitude) {
        // All writes below share this transaction. endTransaction in the finally block commits
        // only if setTransactionSuccessful was reached, so any early return rolls back both rows.
        mDatabase.beginTransaction();
        long favId;
        try {
            // Type code 1 marks a location. The returned _id is -1 if SQLite rejected the main
            // insert.
            favId = insertMainTable(countryCode, 1, savedName);
            // When the main insert yields -1, the detail insert is skipped and nothing has been
            // written. The method then still commits, which changes nothing, and returns that -1.
            if (favId > 0) {
                ContentValues values = new ContentValues();
                values.put(LocationTableEntry.COLUMN_FAV_ID, favId);
                values.put(LocationTableEntry.COLUMN_PLACE_ID, placeId);
                values.put(LocationTableEntry.COLUMN_CATEGORY_ID, categoryId);
                values.put(LocationTableEntry.COLUMN_ADDRESS_ID, addressId);
                values.put(LocationTableEntry.COLUMN_VENUE_TEXT, venueText);
                values.put(LocationTableEntry.COLUMN_ADDRESS_TEXT, addressText);
                // longitude and latitude are Double objects and may be null, which the nullable
                // TEXT columns accept. Non-null values are stored as text because of the columns'
                // TEXT affinity.
                values.put(LocationTableEntry.COLUMN_LONGITUDE, longitude);
                values.put(LocationTableEntry.COLUMN_LATITUDE, latitude);
                // place_id, category_id and address_id are NOT NULL in location_table, so a null
                // placeId, categoryId or addressId is what typically sends the method down this
                // path.
                if (mDatabase.insert(LocationTableEntry.TABLE_NAME, null, values) <= 0) {
                    return -1;
                }
            }
            mDatabase.setTransactionSuccessful();

        } catch (Exception ex) {
            // The message is logged and -1 returned. Because setTransactionSuccessful was not
            // reached, the finally block rolls back anything already inserted.
            Log.e("FavoriteDB", ex.getMessage());
            return -1;
        } finally {
            mDatabase.endTransaction();
        }
        return favId;
    }

    /**
     * Same two-step transactional write as saveFavoriteLocation, with type code 2 and a
     * business_table detail row. It returns the new main _id, or -1 when an exception is caught or
     * the business insert is rejected. business_id is NOT NULL, so a null businessId takes the -1
     * path and also rolls back the main row. If the main insert itself returns -1, that value
     * comes back after an empty commit.
     */
    long saveFavoriteBusiness(String countryCode, String savedName, String businessId, String venueText,
                              String addressText, String phoneNumber, Double longitude, Double latitude) {
        mDatabase.beginTransaction();
        long favId;
        try {
            favId = insertMainTable(countryCode, 2, savedName);
            if (favId > 0) {
                ContentValues values = new ContentValues();
                values.put(BusinessTableEntry.COLUMN_FAV_ID, favId);
                values.put(BusinessTableEntry.COLUMN_BUSINESS_ID, businessId);
                values.put(BusinessTableEntry.COLUMN_VENUE_TEXT, venueText);
                values.put(BusinessTableEntry.COLUMN_ADDRESS_TEXT, addressText);
                // phone_number exists only in business_table and is read back under key ph by
                // createBusiness.
                values.put(BusinessTableEntry.COLUMN_PHONE_NUMBER, phoneNumber);
                values.put(BusinessTableEntry.COLUMN_LONGITUDE, longitude);
                values.put(BusinessTableEntry.COLUMN_LATITUDE, latitude);
                if (mDatabase.insert(BusinessTableEntry.TABLE_NAME, null, values) <= 0) {
                    return -1;
                }
            }
            mDatabase.setTransactionSuccessful();

        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
            return -1;
        } finally {
            mDatabase.endTransaction();
        }
        return favId;
    }

    /**
     * Writes a type 11 main row and a directory_table row. The detail row holds directoryType
     * alongside the same place, category and address ids a location carries. It returns favId from
     * the main insert, or -1 when an exception is caught.
     */
    long saveFavoriteDirectory(String countryCode, String savedName, String directoryType, String placeId, String categoryId,
                               String addressId, String venueText, String addressText, Double longitude, Double latitude) {
        mDatabase.beginTransaction();
        long favId;
        try {
            favId = insertMainTable(countryCode, 11, savedName);
            if (favId > 0) {
                ContentValues values = new ContentValues();
                values.put(DirectoryTableEntry.COLUMN_FAV_ID, favId);
                // directory_type is nullable. createDirectory later exposes it under its own
                // column name as the map key.
                values.put(DirectoryTableEntry.COLUMN_DIRECTORY_TYPE, directoryType);
                values.put(DirectoryTableEntry.COLUMN_PLACE_ID, placeId);
                values.put(DirectoryTableEntry.COLUMN_CATEGORY_ID, categoryId);
                values.put(DirectoryTableEntry.COLUMN_ADDRESS_ID, addressId);
                values.put(DirectoryTableEntry.COLUMN_VENUE_TEXT, venueText);
                values.put(DirectoryTableEntry.COLUMN_ADDRESS_TEXT, addressText);
                values.put(DirectoryTableEntry.COLUMN_LONGITUDE, longitude);
                values.put(DirectoryTableEntry.COLUMN_LATITUDE, latitude);
                mDatabase.insert(DirectoryTableEntry.TABLE_NAME, null, values);
            }
            mDatabase.setTransactionSuccessful();

        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
            return -1;
        } finally {
            mDatabase.endTransaction();
        }
        return favId;
    }

    /**
     * Writes a type 18 main row and a bus_route_table row. The coordinates are primitive doubles
     * and can never be null. bus_number and venue_text are NOT NULL, so a null busNumber or
     * venueText makes the detail insert return -1, and everything rolls back.
     */
    long saveFavoriteBusRoute(String countryCode, String savedName, String busNumber,
                              String venueText, double longitude, double latitude) {
        mDatabase.beginTransaction();
        long favId;
        try {
            favId = insertMainTable(countryCode, 18, savedName);
            if (favId > 0) {
                ContentValues values = new ContentValues();
                values.put(BusRouteTableEntry.COLUMN_FAV_ID, favId);
                values.put(BusRouteTableEntry.COLUMN_BUS_NUMBER, busNumber);
                values.put(BusRouteTableEntry.COLUMN_VENUE_TEXT, venueText);
                // The doubles land in TEXT columns, so SQLite stores their text form.
                values.put(BusRouteTableEntry.COLUMN_LONGITUDE, longitude);
                values.put(BusRouteTableEntry.COLUMN_LATITUDE, latitude);
                if (mDatabase.insert(BusRouteTableEntry.TABLE_NAME, null, values) <= 0) {
                    return -1;
                }
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
            return -1;
        } finally {
            mDatabase.endTransaction();
        }

        return favId;
    }

    /**
     * Writes a type 3 main row and one direction_table row holding both endpoints, copied field by
     * field from the two LocationBusinessServiceOutput objects. Unlike saveFavoriteLocation, it
     * returns -1 and rolls back when the main insert is rejected. A null startLocation or
     * endLocation throws NullPointerException at the first field read, and the catch turns that
     * into -1 with nothing committed.
     */
    long saveFavoriteDirection(String countryCode, String savedName, LocationBusinessServiceOutput startLocation, LocationBusinessServiceOutput endLocation) {
        mDatabase.beginTransaction();
        long favId;
        try {
            favId = insertMainTable(countryCode, 3, savedName);
            if (favId > 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(DirectionTableEntry.COLUMN_FAV_ID, favId);
                // The place and address id columns for both endpoints are NOT NULL, so a null
                // placeID or addressID on either side makes the insert below return -1.
                contentValues.put(DirectionTableEntry.COLUMN_START_PLACE_ID, startLocation.placeID);
                contentValues.put(DirectionTableEntry.COLUMN_START_ADDRESS_ID, startLocation.addressID);
                contentValues.put(DirectionTableEntry.COLUMN_START_VENUE_TEXT, startLocation.venue);
                contentValues.put(DirectionTableEntry.COLUMN_START_ADDRESS_TEXT, startLocation.address);
                contentValues.put(DirectionTableEntry.COLUMN_START_LONGITUDE, startLocation.longitude);
                contentValues.put(DirectionTableEntry.COLUMN_START_LATITUDE, startLocation.latitude);
                contentValues.put(DirectionTableEntry.COLUMN_END_PLACE_ID, endLocation.placeID);
                contentValues.put(DirectionTableEntry.COLUMN_END_ADDRESS_ID, endLocation.addressID);
                contentValues.put(DirectionTableEntry.COLUMN_END_VENUE_TEXT, endLocation.venue);
                contentValues.put(DirectionTableEntry.COLUMN_END_ADDRESS_TEXT, endLocation.address);
                contentValues.put(DirectionTableEntry.COLUMN_END_LONGITUDE, endLocation.longitude);
                contentValues.put(DirectionTableEntry.COLUMN_END_LATITUDE, endLocation.latitude);
                if (mDatabase.insert(DirectionTableEntry.TABLE_NAME, null, contentValues) <= 0) {
                    return -1;
                }
            } else {
                // The main insert returned -1. Returning inside try skips
                // setTransactionSuccessful, so endTransaction rolls back.
                return -1;
            }
            mDatabase.setTransactionSuccessful();

        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
            return -1;

        } finally {
            mDatabase.endTransaction();
        }
        return favId;
    }

    /**
     * Writes a main row with type code 20160824 and a no_address_table row holding only names and
     * coordinates. The place, category and address id columns of that table are left NULL. Like
     * saveFavoriteDirection, it returns -1 and rolls back when either insert is rejected.
     */
    long saveFavoriteNoAddress(String countryCode, String savedName, String venueText, String addressText, double longitude, double latitude) {
        mDatabase.beginTransaction();
        long favId;
        try {
            favId = insertMainTable(countryCode, 20160824, savedName);
            if (favId > 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(NoAddressTableEntry.COLUMN_FAV_ID, favId);
                contentValues.put(NoAddressTableEntry.COLUMN_VENUE_TEXT, venueText);
                contentValues.put(NoAddressTableEntry.COLUMN_ADDRESS_TEXT, addressText);
                // Coordinates are converted explicitly with Double.toString, so 1.5 is stored as
                // the text "1.5" and returned unchanged by createNoAddress.
                contentValues.put(NoAddressTableEntry.COLUMN_LONGITUDE, Double.toString(longitude));
                contentValues.put(NoAddressTableEntry.COLUMN_LATITUDE, Double.toString(latitude));
                if (mDatabase.insert(NoAddressTableEntry.TABLE_NAME, null, contentValues) <= 0) {
                    return -1;
                }
            } else {
                return -1;
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
            return -1;
        } finally {
            mDatabase.endTransaction();
        }
        return favId;
    }

    /**
     * Removes a favorite's main row and its detail row together. It returns true only when both
     * deletes removed at least one row. The detail table is picked by first reading the stored
     * type, and an id with no main row yields type 0, which returns false without opening a
     * transaction.
     */
    boolean deleteFavoriteById(long favId) {
        String detailTable;
        // This read happens before the transaction begins, so it sees the committed type.
        int type = getFavoriteTypeById(favId);
        if (type == 2) {
            detailTable = BusinessTableEntry.TABLE_NAME;
        } else if (type == 1) {
            detailTable = LocationTableEntry.TABLE_NAME;
        } else if (type == 11) {
            detailTable = DirectoryTableEntry.TABLE_NAME;
        } else if (type == 3) {
            detailTable = DirectionTableEntry.TABLE_NAME;
        } else if (type == 18) {
            detailTable = BusRouteTableEntry.TABLE_NAME;
        } else if (type == 20160824) {
            detailTable = NoAddressTableEntry.TABLE_NAME;
        } else {
            // Covers type 0 from a missing row as well as any stored type code that has no detail
            // table.
            return false;
        }

        mDatabase.beginTransaction();
        try {
            // favId is a long concatenated straight into the SQL, so the clause is a plain number
            // comparison such as "_id = 42".
            int rowDeletedMainTable = mDatabase.delete(MainTableEntry.TABLE_NAME, MainTableEntry._ID + " = " + favId, null);
            // Every detail table names its link column fav_id, so the location table's constant
            // selects the right column for whichever table was chosen above.
            int rowDeletedDetailTable = mDatabase.delete(detailTable, FavoriteDB.LocationTableEntry.COLUMN_FAV_ID + " = " +
                    favId, null);
            // Example: for a main row whose detail row is already gone, the deletes remove 1 and 0
            // rows. The commit is skipped, endTransaction restores the main row, and false is
            // returned.
            if (rowDeletedMainTable > 0 && rowDeletedDetailTable > 0) {
                mDatabase.setTransactionSuccessful();
                return true;
            }
        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
        } finally {
            mDatabase.endTransaction();
        }
        return false;
    }

    /**
     * Reads the type of one main row. It returns 0 when no row has that _id or when reading the
     * cursor throws. type is a TEXT column, and getInt converts the stored text, so "11" comes
     * back as 11.
     */
    private int getFavoriteTypeById(long favId) {
        int favType = 0;
        String query = "SELECT " + MainTableEntry.COLUMN_TYPE + " FROM " +
                MainTableEntry.TABLE_NAME + " WHERE " + MainTableEntry._ID + " = " +
                favId;
        Cursor cursor = mDatabase.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                favType = cursor.getInt(cursor.getColumnIndex(FavoriteDB.MainTableEntry.COLUMN_TYPE));
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return favType;
    }

    /**
     * Inserts the shared main row for every save method and returns its new _id, or -1 when SQLite
     * rejects the insert. It runs inside the caller's transaction, so a failed detail insert
     * afterwards rolls this row back as well.
     */
    private long insertMainTable(String countryCode, int type, String savedName) {
        // Creation time is kept in whole seconds: 12,345 ms becomes 12.
        long time = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        // The int type goes into a TEXT column, so it is stored as text. That is why countFavorite
        // compares it against quoted literals such as '11'.
        values.put(FavoriteDB.MainTableEntry.COLUMN_TYPE, type);
        values.put(FavoriteDB.MainTableEntry.COLUMN_DATETIME_CREATED, time);
        values.put(FavoriteDB.MainTableEntry.COLUMN_SAVED_NAME, savedName);
        values.put(FavoriteDB.MainTableEntry.COLUMN_COUNTRY_CODE, countryCode);
        int order = 0;
        // Get lasted order
        String orderQuery = "SELECT " + FavoriteDB.MainTableEntry.COLUMN_ORDER + " FROM " + FavoriteDB.MainTableEntry.TABLE_NAME + " ORDER BY " + FavoriteDB.MainTableEntry.COLUMN_ORDER + " DESC LIMIT 1";
        // Reads the highest fav_order over all types and countries. On an empty table no row comes
        // back and order stays 0.
        Cursor cursorOrder = mDatabase.rawQuery(orderQuery, null);
        if (cursorOrder.moveToFirst()) {
            order = cursorOrder.getInt(0);
        }
        cursorOrder.close();
        // A new favorite gets one above the current maximum. With orders 1, 2 and 5 the next is 6,
        // and the very first favorite gets 1. The descending sort in getFavorites therefore shows
        // the newest first unless updateFavoriteOrder changed the values.
        order++;
        values.put(FavoriteDB.MainTableEntry.COLUMN_ORDER, order);
        return mDatabase.insert(FavoriteDB.MainTableEntry.TABLE_NAME, null, values);
    }

    /**
     * Copies one column of the current cursor row into data as text under key. With tblName null
     * the bare column name is looked up, otherwise "table.column". A column the cursor lacks gives
     * index -1 and the key is left out entirely, while a present column holding NULL maps the key
     * to null.
     */
    private void putString(HashMap<String, String> data, Cursor cursor, String key, String columnName, String tblName) {
        int columnIndex = tblName == null ? cursor.getColumnIndex(columnName) : cursor.getColumnIndex(tblName + "." + columnName);

        if (columnIndex >= 0) {
            data.put(key, cursor.getString(columnIndex));
        }
    }

    /**
     * Same lookup as putString, but reads the column as an int and stores its decimal text, so a
     * stored 7 becomes "7".
     */
    private void putInt(HashMap<String, String> data, Cursor cursor, String key, String columnName, String tblName) {
        int columnIndex = tblName == null ? cursor.getColumnIndex(columnName) : cursor.getColumnIndex(tblName + "." + columnName);

        if (columnIndex >= 0) {
            data.put(key, Integer.toString(cursor.getInt(columnIndex)));
        }
    }

    /**
     * Maps one joined location row to a FavoriteListServiceOutput. It uses t, country,
     * createdTime, svName, favOrder and favId for the main and link columns; v, a, x and y for
     * venue, address and coordinates; and pid, aid and cat for the ids. Every caller passes null
     * as the table name, and bare names work because main_table and the detail tables share no
     * column names.
     */
    private FavoriteListServiceOutput createLocation(Cursor cursor, String locationTableName) {
        HashMap<String, String> data = new HashMap();
        // tbiz is fixed to "1" here and in the no-address, directory and direction builders, but
        // createBusiness and createBusRoute never set it.
        data.put("tbiz", "1");
        putString(data, cursor, "t", FavoriteDB.MainTableEntry.COLUMN_TYPE, locationTableName);
        putString(data, cursor, "country", FavoriteDB.MainTableEntry.COLUMN_COUNTRY_CODE, locationTableName);
        // datetime_created is read as text, giving the stored seconds as a string such as "12".
        putString(data, cursor, "createdTime", FavoriteDB.MainTableEntry.COLUMN_DATETIME_CREATED, locationTableName);
        putString(data, cursor, "svName", FavoriteDB.MainTableEntry.COLUMN_SAVED_NAME, locationTableName);
        putInt(data, cursor, "favOrder", FavoriteDB.MainTableEntry.COLUMN_ORDER, locationTableName);
        putInt(data, cursor, "favId", FavoriteDB.LocationTableEntry.COLUMN_FAV_ID, locationTableName);
        putString(data, cursor, "v", FavoriteDB.LocationTableEntry.COLUMN_VENUE_TEXT, locationTableName);
        putString(data, cursor, "a", FavoriteDB.LocationTableEntry.COLUMN_ADDRESS_TEXT, locationTableName);
        putString(data, cursor, "x", FavoriteDB.LocationTableEntry.COLUMN_LONGITUDE, locationTableName);
        putString(data, cursor, "y", FavoriteDB.LocationTableEntry.COLUMN_LATITUDE, locationTableName);
        putString(data, cursor, "pid", FavoriteDB.LocationTableEntry.COLUMN_PLACE_ID, locationTableName);
        putString(data, cursor, "aid", FavoriteDB.LocationTableEntry.COLUMN_ADDRESS_ID, locationTableName);
        putString(data, cursor, "cat", FavoriteDB.LocationTableEntry.COLUMN_CATEGORY_ID, locationTableName);
        return new FavoriteListServiceOutput(data);
    }

    /**
     * Builds the location keys except pid, aid and cat, which saveFavoriteNoAddress never fills.
     */
    private FavoriteListServiceOutput createNoAddress(Cursor cursor, String tableName) {
        HashMap<String, String> data = new HashMap();
        data.put("tbiz", "1");
        putString(data, cursor, "t", FavoriteDB.MainTableEntry.COLUMN_TYPE, tableName);
        putString(data, cursor, "country", FavoriteDB.MainTableEntry.COLUMN_COUNTRY_CODE, tableName);
        putString(data, cursor, "createdTime", FavoriteDB.MainTableEntry.COLUMN_DATETIME_CREATED, tableName);
        putString(data, cursor, "svName", FavoriteDB.MainTableEntry.COLUMN_SAVED_NAME, tableName);
        putInt(data, cursor, "favOrder", FavoriteDB.MainTableEntry.COLUMN_ORDER, tableName);
        putInt(data, cursor, "favId", NoAddressTableEntry.COLUMN_FAV_ID, tableName);
        putString(data, cursor, "v", NoAddressTableEntry.COLUMN_VENUE_TEXT, tableName);
        putString(data, cursor, "a", NoAddressTableEntry.COLUMN_ADDRESS_TEXT, tableName);
        putString(data, cursor, "x", NoAddressTableEntry.COLUMN_LONGITUDE, tableName);
        putString(data, cursor, "y", NoAddressTableEntry.COLUMN_LATITUDE, tableName);

        return new FavoriteListServiceOutput(data);
    }

    /**
     * Builds the location keys plus the directory type, which goes under the literal key
     * directory_type instead of a short key.
     */
    private FavoriteListServiceOutput createDirectory(Cursor cursor, String directoryTableName) {
        HashMap<String, String> data = new HashMap();
        data.put("tbiz", "1");
        putString(data, cursor, "t", FavoriteDB.MainTableEntry.COLUMN_TYPE, directoryTableName);
        putString(data, cursor, "country", FavoriteDB.MainTableEntry.COLUMN_COUNTRY_CODE, directoryTableName);
        putString(data, cursor, "createdTime", FavoriteDB.MainTableEntry.COLUMN_DATETIME_CREATED, directoryTableName);
        putString(data, cursor, "svName", FavoriteDB.MainTableEntry.COLUMN_SAVED_NAME, directoryTableName);
        putInt(data, cursor, "favOrder", FavoriteDB.MainTableEntry.COLUMN_ORDER, directoryTableName);
        // The location constant names fav_id, the same string the directory table uses for its
        // link column.
        putInt(data, cursor, "favId", FavoriteDB.LocationTableEntry.COLUMN_FAV_ID, directoryTableName);
        putString(data, cursor, "v", DirectoryTableEntry.COLUMN_VENUE_TEXT, directoryTableName);
        putString(data, cursor, "a", DirectoryTableEntry.COLUMN_ADDRESS_TEXT, directoryTableName);
        putString(data, cursor, DirectoryTableEntry.COLUMN_DIRECTORY_TYPE, DirectoryTableEntry.COLUMN_DIRECTORY_TYPE, directoryTableName);
        putString(data, cursor, "x", DirectoryTableEntry.COLUMN_LONGITUDE, directoryTableName);
        putString(data, cursor, "y", DirectoryTableEntry.COLUMN_LATITUDE, directoryTableName);
        putString(data, cursor, "pid", DirectoryTableEntry.COLUMN_PLACE_ID, directoryTableName);
        putString(data, cursor, "aid", DirectoryTableEntry.COLUMN_ADDRESS_ID, directoryTableName);
        putString(data, cursor, "cat", DirectoryTableEntry.COLUMN_CATEGORY_ID, directoryTableName);
        return new FavoriteListServiceOutput(data);
    }

    /**
     * Maps a direction row to a DirectionFavoriteListServiceOutput, returned through its
     * FavoriteListServiceOutput supertype. The start endpoint fills the same v, a, x, y, pid and
     * aid keys a location uses, so a direction also carries generic location keys holding its
     * start values. Both endpoints are also written under start- and end-prefixed keys.
     */
    private FavoriteListServiceOutput createDirection(Cursor cursor, String directionTableName) {
        HashMap<String, String> data = new HashMap();
        data.put("tbiz", "1");
        putString(data, cursor, "t", FavoriteDB.MainTableEntry.COLUMN_TYPE, directionTableName);
        putString(data, cursor, "country", FavoriteDB.MainTableEntry.COLUMN_COUNTRY_CODE, directionTableName);
        putString(data, cursor, "createdTime", FavoriteDB.MainTableEntry.COLUMN_DATETIME_CREATED, directionTableName);
        putString(data, cursor, "svName", FavoriteDB.MainTableEntry.COLUMN_SAVED_NAME, directionTableName);
        putInt(data, cursor, "favOrder", FavoriteDB.MainTableEntry.COLUMN_ORDER, directionTableName);
        // The location constant resolves to fav_id, which is also the direction table's link
        // column.
        putInt(data, cursor, "favId", FavoriteDB.LocationTableEntry.COLUMN_FAV_ID, directionTableName);

        // Get info from Start venue
        putString(data, cursor, "v", FavoriteDB.DirectionTableEntry.COLUMN_START_VENUE_TEXT, directionTableName);
        putString(data, cursor, "a", FavoriteDB.DirectionTableEntry.COLUMN_START_ADDRESS_TEXT, directionTableName);
        putString(data, cursor, "x", FavoriteDB.DirectionTableEntry.COLUMN_START_LONGITUDE, directionTableName);
        putString(data, cursor, "y", FavoriteDB.DirectionTableEntry.COLUMN_START_LATITUDE, directionTableName);
        putString(data, cursor, "pid", FavoriteDB.DirectionTableEntry.COLUMN_START_PLACE_ID, directionTableName);
        putString(data, cursor, "aid", FavoriteDB.DirectionTableEntry.COLUMN_START_ADDRESS_ID, directionTableName);

        // Start venue again, under start-prefixed keys
        putString(data, cursor, "startPid", FavoriteDB.DirectionTableEntry.COLUMN_START_PLACE_ID, directionTableName);
        putString(data, cursor, "startAid", FavoriteDB.DirectionTableEntry.COLUMN_START_ADDRESS_ID, directionTableName);
        putString(data, cursor, "startV", FavoriteDB.DirectionTableEntry.COLUMN_START_VENUE_TEXT, directionTableName);
        putString(data, cursor, "startA", FavoriteDB.DirectionTableEntry.COLUMN_START_ADDRESS_TEXT, directionTableName);
        putString(data, cursor, "startX", FavoriteDB.DirectionTableEntry.COLUMN_START_LONGITUDE, directionTableName);
        putString(data, cursor, "startY", FavoriteDB.DirectionTableEntry.COLUMN_START_LATITUDE, directionTableName);

        // Get info from End Venue
        putString(data, cursor, "endPid", FavoriteDB.DirectionTableEntry.COLUMN_END_PLACE_ID, directionTableName);
        putString(data, cursor, "endAid", FavoriteDB.DirectionTableEntry.COLUMN_END_ADDRESS_ID, directionTableName);
        putString(data, cursor, "endV", FavoriteDB.DirectionTableEntry.COLUMN_END_VENUE_TEXT, directionTableName);
        putString(data, cursor, "endA", FavoriteDB.DirectionTableEntry.COLUMN_END_ADDRESS_TEXT, directionTableName);
        putString(data, cursor, "endX", FavoriteDB.DirectionTableEntry.COLUMN_END_LONGITUDE, directionTableName);
        putString(data, cursor, "endY", FavoriteDB.DirectionTableEntry.COLUMN_END_LATITUDE, directionTableName);
        return new DirectionFavoriteListServiceOutput(data);
    }

    /**
     * Maps a business row. cid carries business_id and ph the phone number; no pid, aid, cat or
     * tbiz keys are set. createdTime is read with putInt here, which gives the same decimal text
     * as putString for seconds within int range.
     */
    private FavoriteListServiceOutput createBusiness(Cursor cursor, String businessTableName) {
        HashMap<String, String> data = new HashMap();

        putString(data, cursor, "t", FavoriteDB.MainTableEntry.COLUMN_TYPE, businessTableName);
        putString(data, cursor, "country", FavoriteDB.MainTableEntry.COLUMN_COUNTRY_CODE, businessTableName);
        putInt(data, cursor, "createdTime", FavoriteDB.MainTableEntry.COLUMN_DATETIME_CREATED, businessTableName);
        putString(data, cursor, "svName", FavoriteDB.MainTableEntry.COLUMN_SAVED_NAME, businessTableName);
        putInt(data, cursor, "favOrder", FavoriteDB.MainTableEntry.COLUMN_ORDER, businessTableName);
        putInt(data, cursor, "favId", FavoriteDB.BusinessTableEntry.COLUMN_FAV_ID, businessTableName);
        putString(data, cursor, "v", FavoriteDB.BusinessTableEntry.COLUMN_VENUE_TEXT, businessTableName);
        putString(data, cursor, "a", FavoriteDB.BusinessTableEntry.COLUMN_ADDRESS_TEXT, businessTableName);
        putString(data, cursor, "x", FavoriteDB.BusinessTableEntry.COLUMN_LONGITUDE, businessTableName);
        putString(data, cursor, "y", FavoriteDB.BusinessTableEntry.COLUMN_LATITUDE, businessTableName);
        putString(data, cursor, "cid", FavoriteDB.BusinessTableEntry.COLUMN_BUSINESS_ID, businessTableName);
        putString(data, cursor, "ph", FavoriteDB.BusinessTableEntry.COLUMN_PHONE_NUMBER, businessTableName);

        return new FavoriteListServiceOutput(data);
    }

    /**
     * Maps a bus route row. The bus number goes under key o, and no address text, id or tbiz keys
     * are set.
     */
    private FavoriteListServiceOutput createBusRoute(Cursor cursor, String busTableName) {
        HashMap<String, String> data = new HashMap();
        putString(data, cursor, "t", FavoriteDB.MainTableEntry.COLUMN_TYPE, busTableName);
        putString(data, cursor, "country", FavoriteDB.MainTableEntry.COLUMN_COUNTRY_CODE, busTableName);
        putInt(data, cursor, "createdTime", FavoriteDB.MainTableEntry.COLUMN_DATETIME_CREATED, busTableName);
        putString(data, cursor, "svName", FavoriteDB.MainTableEntry.COLUMN_SAVED_NAME, busTableName);
        putInt(data, cursor, "favOrder", FavoriteDB.MainTableEntry.COLUMN_ORDER, busTableName);
        putInt(data, cursor, "favId", FavoriteDB.BusRouteTableEntry.COLUMN_FAV_ID, busTableName);
        putString(data, cursor, "v", FavoriteDB.BusRouteTableEntry.COLUMN_VENUE_TEXT, busTableName);
        putString(data, cursor, "o", FavoriteDB.BusRouteTableEntry.COLUMN_BUS_NUMBER, busTableName);
        putString(data, cursor, "x", FavoriteDB.BusRouteTableEntry.COLUMN_LONGITUDE, busTableName);
        putString(data, cursor, "y", FavoriteDB.BusRouteTableEntry.COLUMN_LATITUDE, busTableName);
        return new FavoriteListServiceOutput(data);
    }

    /**
     * Loads one favorite by main _id in two steps. It first reads the main row's type, then runs a
     * LEFT JOIN of main_table to the matching detail table for that id and converts the first
     * joined row with the matching create method. It returns null when the id is absent, the type
     * has no detail table, or an exception is thrown.
     */
    public FavoriteListServiceOutput getFavorite(long favId) {
        FavoriteListServiceOutput favorite = null;
        String mainTableQuery = "SELECT * FROM " + FavoriteDB.MainTableEntry.TABLE_NAME + " WHERE " +
                FavoriteDB.MainTableEntry._ID + " = " + favId + " ";

        Cursor mainTableCursor = mDatabase.rawQuery(mainTableQuery, null);
        Cursor detailTableCursor = null;

        try {
            // _id is the primary key, so this loop sees at most one row, and each known type
            // returns from inside it.
            while (mainTableCursor.moveToNext()) {
                int type = mainTableCursor.getInt(mainTableCursor.getColumnIndex(FavoriteDB.MainTableEntry.COLUMN_TYPE));
                String detailTableQuery;
                if (type == 1) {
                    // The join starts from main_table, so a main row with no detail row still
                    // yields one joined row, with NULL detail columns.
                    detailTableQuery = "SELECT * FROM " + FavoriteDB.MainTableEntry.TABLE_NAME + " LEFT JOIN " + FavoriteDB.LocationTableEntry.TABLE_NAME + " ON " + FavoriteDB.LocationTableEntry.COLUMN_FAV_ID +
                            "=" + FavoriteDB.MainTableEntry._ID + " WHERE " + FavoriteDB.MainTableEntry._ID + "=" + favId;
                    detailTableCursor = mDatabase.rawQuery(detailTableQuery, null);
                    // A while whose body returns at once acts as an if: only the first joined row
                    // is converted.
                    while (detailTableCursor.moveToNext())
                        return createLocation(detailTableCursor, null);
                } else if (type == 2) {
                    detailTableQuery = "SELECT * FROM " + MainTableEntry.TABLE_NAME + " LEFT JOIN " + BusinessTableEntry.TABLE_NAME + " ON " + BusinessTableEntry.COLUMN_FAV_ID +
                            " = " + MainTableEntry._ID + " WHERE " + MainTableEntry._ID + "=" + favId;
                    detailTableCursor = mDatabase.rawQuery(detailTableQuery, null);
                    while (detailTableCursor.moveToNext())
                        return createBusiness(detailTableCursor, null);
                } else if (type == 3) {
                    detailTableQuery = "SELECT * FROM " + MainTableEntry.TABLE_NAME + " LEFT JOIN " + DirectionTableEntry.TABLE_NAME + " ON " + DirectionTableEntry.COLUMN_FAV_ID +
                            " = " + MainTableEntry._ID + " WHERE " + MainTableEntry._ID + "=" + favId;
                    detailTableCursor = mDatabase.rawQuery(detailTableQuery, null);
                    while (detailTableCursor.moveToNext())
                        return createDirection(detailTableCursor, null);
                } else if (type == 11) {
                    detailTableQuery = "SELECT * FROM " + MainTableEntry.TABLE_NAME + " LEFT JOIN " + DirectoryTableEntry.TABLE_NAME + " ON " + DirectoryTableEntry.COLUMN_FAV_ID +
                            " = " + MainTableEntry._ID + " WHERE " + MainTableEntry._ID + "=" + favId;
                    detailTableCursor = mDatabase.rawQuery(detailTableQuery, null);
                    while (detailTableCursor.moveToNext()) {
                        return createDirectory(detailTableCursor, null);
                    }
                } else if (type == 18) {
                    detailTableQuery = "SELECT * FROM " + MainTableEntry.TABLE_NAME + " LEFT JOIN " + BusRouteTableEntry.TABLE_NAME + " ON " + BusRouteTableEntry.COLUMN_FAV_ID +
                            " = " + MainTableEntry._ID + " WHERE " + MainTableEntry._ID + "=" + favId;
                    detailTableCursor = mDatabase.rawQuery(detailTableQuery, null);
                    while (detailTableCursor.moveToNext()) {
                        return createBusRoute(detailTableCursor, null);
                    }
                } else if (type == 20160824) {
                    detailTableQuery = "SELECT * FROM " + MainTableEntry.TABLE_NAME + " LEFT JOIN " + NoAddressTableEntry.TABLE_NAME + " ON " + NoAddressTableEntry.COLUMN_FAV_ID +
                            " = " + MainTableEntry._ID + " WHERE " + MainTableEntry._ID + "=" + favId;
                    detailTableCursor = mDatabase.rawQuery(detailTableQuery, null);
                    while (detailTableCursor.moveToNext()) {
                        return createNoAddress(detailTableCursor, null);
                    }
                } else {
                    // Unknown type: leave the loop and fall through to the null return.
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
        } finally {
            // This also runs after a return inside the loop, so both cursors are closed before the
            // result reaches the caller. Nothing is lost, because the builders have already copied
            // every value into their map.
            if (mainTableCursor != null && !mainTableCursor.isClosed()) {
                mainTableCursor.close();
            }
            if (detailTableCursor != null && !detailTableCursor.isClosed()) {
                detailTableCursor.close();
            }
        }
        return null;
    }

    /**
     * Lists every location favorite for one country by joining location_table to main_table on
     * fav_id. The filter tests a main_table column, so detail rows with no main row drop out:
     * their joined country_code is NULL. The list is empty when nothing matches, and if reading
     * throws, the rows already converted are still returned.
     */
    private List<FavoriteListServiceOutput> getAllFavoriteLocation(String countryCode, int offset, int limit) {
        List<FavoriteListServiceOutput> listLocation = new ArrayList<>();
        String query = "SELECT * FROM " + LocationTableEntry.TABLE_NAME + " LEFT JOIN " +
                MainTableEntry.TABLE_NAME + " ON " + LocationTableEntry.COLUMN_FAV_ID + " = " + MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ? ";
        // The country code is bound as a parameter, not concatenated. String.valueOf turns a null
        // code into the text "null".
        Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(countryCode)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    listLocation.add(createLocation(cursor, null));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listLocation;
    }

    /**
     * Same join, country filter and partial-result behaviour as getAllFavoriteLocation, over
     * no_address_table, with rows built by createNoAddress.
     */
    private List<FavoriteListServiceOutput> getAllFavoriteNoAddress(String countryCode, int offset, int limit) {
        List<FavoriteListServiceOutput> listNoAddress = new ArrayList<>();
        String query = "SELECT * FROM " + NoAddressTableEntry.TABLE_NAME + " LEFT JOIN " +
                MainTableEntry.TABLE_NAME + " ON " + NoAddressTableEntry.COLUMN_FAV_ID + " = " + MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ? ";
        Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(countryCode)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    listNoAddress.add(createNoAddress(cursor, null));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listNoAddress;
    }

    /**
     * Same pattern over directory_table. Each row becomes a map that includes the directory_type
     * key.
     */
    private List<FavoriteListServiceOutput> getAllFavoriteDirectory(String countryCode, int offset, int limit) {
        List<FavoriteListServiceOutput> listDirectory = new ArrayList<>();
        String query = "SELECT * FROM " + DirectoryTableEntry.TABLE_NAME + " LEFT JOIN " +
                MainTableEntry.TABLE_NAME + " ON " + DirectoryTableEntry.COLUMN_FAV_ID + " = " + MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ? ";
        Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(countryCode)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    listDirectory.add(createDirectory(cursor, null));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listDirectory;
    }

    /**
     * Same pattern over direction_table. Each row becomes a DirectionFavoriteListServiceOutput
     * carrying start and end keys.
     */
    private List<FavoriteListServiceOutput> getAllFavoriteDirection(String countryCode, int offset, int limit) {
        List<FavoriteListServiceOutput> listDirection = new ArrayList<>();
        String query = "SELECT * FROM " + DirectionTableEntry.TABLE_NAME + " LEFT JOIN " +
                MainTableEntry.TABLE_NAME + " ON " + DirectionTableEntry.COLUMN_FAV_ID + " = " + MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ? ";
        Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(countryCode)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    listDirection.add(createDirection(cursor, null));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listDirection;
    }

    /**
     * Same pattern over business_table, with rows built by createBusiness.
     */
    private List<FavoriteListServiceOutput> getAllFavoriteBusiness(String countryCode, int offset, int limit) {
        List<FavoriteListServiceOutput> listBusiness = new ArrayList<>();
        String query = "SELECT * FROM " + BusinessTableEntry.TABLE_NAME + " LEFT JOIN " +
                MainTableEntry.TABLE_NAME + " ON " + BusinessTableEntry.COLUMN_FAV_ID + " = " + MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ? ";
        Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(countryCode)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    listBusiness.add(createBusiness(cursor, null));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listBusiness;
    }

    /**
     * Same pattern over bus_route_table, with rows built by createBusRoute.
     */
    private List<FavoriteListServiceOutput> getAllFavoriteBusRoute(String countryCode, int offset, int limit) {
        List<FavoriteListServiceOutput> listBusRoute = new ArrayList<>();
        String query = "SELECT * FROM " + BusRouteTableEntry.TABLE_NAME + " LEFT JOIN " +
                MainTableEntry.TABLE_NAME + " ON " + BusRouteTableEntry.COLUMN_FAV_ID + " = " + MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ? ";
        Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(countryCode)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    listBusRoute.add(createBusRoute(cursor, null));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("FavoriteDB", ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listBusRoute;
    }

    /**
     * Counts the detail rows of one type whose main row has the given country code. The type is
     * compared as a quoted text literal because main_table.type is a TEXT column. It returns 0
     * when nothing matches or when reading the count throws.
     */
    private int countFavorite(String countryCode, int favType) {
        String selectQuery = "";
        if (favType == 1) {
            selectQuery = "SELECT COUNT(*) FROM " + LocationTableEntry.TABLE_NAME + " LEFT JOIN " +
                    MainTableEntry.TABLE_NAME + " ON " + LocationTableEntry.COLUMN_FAV_ID + " = " +
                    MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_TYPE + " = '1'" + " AND " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ?";
        } else if (favType == 2) {
            selectQuery = "SELECT COUNT(*) FROM " + BusinessTableEntry.TABLE_NAME + " LEFT JOIN " +
                    MainTableEntry.TABLE_NAME + " ON " + BusinessTableEntry.COLUMN_FAV_ID + " = " +
                    MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_TYPE + " = '2'AND " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ?";
        } else if (favType == 3) {
            selectQuery = "SELECT COUNT(*) FROM " + DirectionTableEntry.TABLE_NAME + " LEFT JOIN " +
                    MainTableEntry.TABLE_NAME + " ON " + DirectionTableEntry.COLUMN_FAV_ID + " = " +
                    MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_TYPE + " = '3'AND " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ?";
        } else if (favType == 11) {
            selectQuery = "SELECT COUNT(*) FROM " + DirectoryTableEntry.TABLE_NAME + " LEFT JOIN " +
                    MainTableEntry.TABLE_NAME + " ON " + DirectoryTableEntry.COLUMN_FAV_ID + " = " +
                    MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_TYPE + " = '11'AND " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ?";
        } else if (favType == 18) {
            selectQuery = "SELECT COUNT(*) FROM " + BusRouteTableEntry.TABLE_NAME + " LEFT JOIN " +
                    MainTableEntry.TABLE_NAME + " ON " + BusRouteTableEntry.COLUMN_FAV_ID + " = " +
                    MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_TYPE + " = '18'AND " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ?";
        } else if (favType == 20160824) {
            selectQuery = "SELECT COUNT(*) FROM " + NoAddressTableEntry.TABLE_NAME + " LEFT JOIN " +
                    MainTableEntry.TABLE_NAME + " ON " + NoAddressTableEntry.COLUMN_FAV_ID + " = " +
                    MainTableEntry._ID + " WHERE " + MainTableEntry.COLUMN_TYPE + " = '20160824'AND " + MainTableEntry.COLUMN_COUNTRY_CODE + " = ?";
        }
        // Only countryCode is bound here; the type literal is already part of the query string.
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(countryCode)});
        int count = 0;
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Returns six counts for one country in fixed positions: 0 business, 1 location, 2 direction,
     * 3 directory, 4 bus route, 5 no-address. The list carries no labels, so position is the only
     * link to a type, and reordering the adds changes what each index means.
     */
    public List<Integer> getCountAllTables(String countryCode) {
        List<Integer> countResult = new ArrayList<>();

        int countBusiness = countFavorite(countryCode, 2);
        int countLocation = countFavorite(countryCode, 1);
        int countDirection = countFavorite(countryCode, 3);
        int countDirectory = countFavorite(countryCode, 11);
        int countBusRoute = countFavorite(countryCode, 18);
        int countNoAddress = countFavorite(countryCode, 20160824);

        countResult.add(0, countBusiness);
        countResult.add(1, countLocation);
        countResult.add(2, countDirection);
        countResult.add(3, countDirectory);
        countResult.add(4, countBusRoute);
        countResult.add(5, countNoAddress);

        return countResult;
    }

    /**
     * Dispatches to the list method for one type code. An unrecognised type returns null rather
     * than an empty list, so callers have to check for null.
     */
    public List<FavoriteListServiceOutput> getFavorites(String countryCode, int type, int offset, int limit) {
        if (type == 1) {
            return getAllFavoriteLocation(countryCode, offset, limit);
        } else if (type == 2) {
            return getAllFavoriteBusiness(countryCode, offset, limit);
        } else if (type == 3) {
            return getAllFavoriteDirection(countryCode, offset, limit);
        } else if (type == 11) {
            return getAllFavoriteDirectory(countryCode, offset, limit);
        } else if (type == 18) {
            return getAllFavoriteBusRoute(countryCode, offset, limit);
        } else if (type == 20160824) {
            return getAllFavoriteNoAddress(countryCode, offset, limit);
        } else {
            return null;
        }
    }

    /**
     * Gathers the favorites of all six types for one country into one list and orders it by
     * favOrder, highest first.
     */
    public List<FavoriteListServiceOutput> getFavorites(String countryCode, int offset, int limit) {
        List<FavoriteListServiceOutput> favorites = new ArrayList<>();
        favorites.addAll(getAllFavoriteLocation(countryCode, offset, limit));
        favorites.addAll(getAllFavoriteBusiness(countryCode, offset, limit));
        favorites.addAll(getAllFavoriteDirection(countryCode, offset, limit));
        favorites.addAll(getAllFavoriteDirectory(countryCode, offset, limit));
        favorites.addAll(getAllFavoriteBusRoute(countryCode, offset, limit));
        favorites.addAll(getAllFavoriteNoAddress(countryCode, offset, limit));
        //  Sort
        Collections.sort(favorites, new Comparator<FavoriteListServiceOutput>() {
            @Override
            public int compare(FavoriteListServiceOutput lhs, FavoriteListServiceOutput rhs) {
                // Returning -1 when lhs has the larger order places larger orders earlier.
                if (rhs.favOrder < lhs.favOrder) {
                    return -1;
                }
                if (rhs.favOrder > lhs.favOrder) {
                    return 1;
                }
                return 0;
            }
        });

        return favorites;
    }

    /**
     * Sets fav_order on one main row and nothing else. Other rows are not renumbered, so two
     * favorites can share an order, and they then fall back to the tie order of the combined
     * getFavorites. An id with no row updates nothing, and no result is returned to signal it.
     */
    public void updateFavoriteOrder(long favId, int order) {
        ContentValues values = new ContentValues();
        values.put(MainTableEntry.COLUMN_ORDER, order);
        // Updating row
        mDatabase.update(MainTableEntry.TABLE_NAME, values, MainTableEntry._ID + "= ?", new String[]{String.valueOf(favId)});
    }


    /**
     * Column names of the shared main table. _ID comes from BaseColumns as "_id" and is the key
     * every detail row's fav_id refers to. These strings match the stored schema, so renaming one
     * needs a DATABASE_VERSION bump, which wipes all favorites through onUpgrade.
     */
    public static final class MainTableEntry implements BaseColumns {
        public static final String COLUMN_HIT_COUNT = "hit_count";
        public static final String COLUMN_DATETIME_CREATED = "datetime_created";
        public static final String COLUMN_SAVED_NAME = "saved_name";
        public static final String COLUMN_COUNTRY_CODE = "country_code";
        public static final String TABLE_NAME = "main_table";
        public static final String COLUMN_TYPE = "type";
        /**
         * fav_order drives the sort in getFavorites and is assigned as maximum plus one by
         * insertMainTable.
         */
        public static final String COLUMN_ORDER = "fav_order";
    }

    /**
     * Column names for type 1 detail rows. fav_id links each row to main_table._id.
     */
    public static final class LocationTableEntry implements BaseColumns {
        public static final String TABLE_NAME = "location_table";
        public static final String COLUMN_FAV_ID = "fav_id";
        public static final String COLUMN_PLACE_ID = "place_id";
        public static final String COLUMN_CATEGORY_ID = "category_id";
        public static final String COLUMN_ADDRESS_ID = "address_id";
        public static final String COLUMN_VENUE_TEXT = "venue_text";
        public static final String COLUMN_ADDRESS_TEXT = "address_text";
        public static final String COLUMN_LONGITUDE = "longitude";
        public static final String COLUMN_LATITUDE = "latitude";
    }

    /**
     * Column names for type 2 detail rows. phone_number has package access rather than public but
     * is used the same way.
     */
    public static final class BusinessTableEntry implements BaseColumns {
        public static final String TABLE_NAME = "business_table";
        public static final String COLUMN_FAV_ID = "fav_id";
        public static final String COLUMN_BUSINESS_ID = "business_id";
        public static final String COLUMN_VENUE_TEXT = "venue_text";
        public static final String COLUMN_ADDRESS_TEXT = "address_text";
        public static final String COLUMN_LATITUDE = "latitude";
        public static final String COLUMN_LONGITUDE = "longitude";
        static final String COLUMN_PHONE_NUMBER = "phone_number";
    }

    /**
     * Column names for type 20160824 detail rows. The place, category and address id columns exist
     * in the schema, but saveFavoriteNoAddress writes only fav_id, venue, address and coordinates.
     */
    public static final class NoAddressTableEntry implements BaseColumns {
        public static final String TABLE_NAME = "no_address_table";
        public static final String COLUMN_FAV_ID = "fav_id";
        public static final String COLUMN_VENUE_TEXT = "venue_text";
        public static final String COLUMN_ADDRESS_TEXT = "address_text";
        public static final String COLUMN_LATITUDE = "latitude";
        public static final String COLUMN_LONGITUDE = "longitude";
        public static final String COLUMN_PLACE_ID = "place_id";
        public static final String COLUMN_ADDRESS_ID = "address_id";
        public static final String COLUMN_CATEGORY_ID = "category_id";
    }

    /**
     * Column names for type 11 detail rows, private to FavoriteDB.
     */
    private static final class DirectoryTableEntry implements BaseColumns {
        static final String TABLE_NAME = "directory_table";
        static final String COLUMN_FAV_ID = "fav_id";
        static final String COLUMN_PLACE_ID = "place_id";
        static final String COLUMN_CATEGORY_ID = "category_id";
        static final String COLUMN_ADDRESS_ID = "address_id";
        static final String COLUMN_VENUE_TEXT = "venue_text";
        static final String COLUMN_ADDRESS_TEXT = "address_text";
        static final String COLUMN_DIRECTORY_TYPE = "directory_type";
        static final String COLUMN_LONGITUDE = "longitude";
        static final String COLUMN_LATITUDE = "latitude";
    }

    /**
     * Column names for type 3 detail rows, one set per endpoint. The venue columns are spelled
     * start_venu_text and end_venu_text in the stored schema, and the constants must keep those
     * exact strings to match existing database files.
     */
    private static final class DirectionTableEntry implements BaseColumns {
        static final String TABLE_NAME = "direction_table";
        static final String COLUMN_FAV_ID = "fav_id";
        static final String COLUMN_START_PLACE_ID = "start_place_id";
        static final String COLUMN_START_ADDRESS_ID = "start_address_id";
        static final String COLUMN_START_VENUE_TEXT = "start_venu_text";
        static final String COLUMN_START_ADDRESS_TEXT = "start_address_text";
        static final String COLUMN_START_LATITUDE = "start_latitude";
        static final String COLUMN_START_LONGITUDE = "start_longitude";

        static final String COLUMN_END_PLACE_ID = "end_place_id";
        static final String COLUMN_END_ADDRESS_ID = "end_address_id";
        static final String COLUMN_END_VENUE_TEXT = "end_venu_text";
        static final String COLUMN_END_ADDRESS_TEXT = "end_address_text";
        static final String COLUMN_END_LATITUDE = "end_latitude";
        static final String COLUMN_END_LONGITUDE = "end_longitude";
    }

    /**
     * Column names for type 18 detail rows.
     */
    private static final class BusRouteTableEntry implements BaseColumns {
        static final String TABLE_NAME = "bus_route_table";
        static final String COLUMN_FAV_ID = "fav_id";
        static final String COLUMN_BUS_NUMBER = "bus_number";
        static final String COLUMN_VENUE_TEXT = "venue_text";
        static final String COLUMN_LONGITUDE = "longitude";
        static final String COLUMN_LATITUDE = "latitude";
    }

    /**
     * Creates and upgrades favorite.db. One instance is shared through getInstance, so every
     * FavoriteDB connection comes from the same helper and its cached database.
     */
    public static class FavoriteDBHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "favorite.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which here
         * erases every stored favorite.
         */
        private static final int DATABASE_VERSION = 1;
        private static FavoriteDBHelper instance = null;

        /**
         * Keeps the context from the first call. FavoriteDB passes the application context.
         */
        public static FavoriteDBHelper getInstance(Context pContext) {
            if (instance == null) {
                instance = new FavoriteDBHelper(pContext);
            }
            return instance;
        }

        private FavoriteDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once when favorite.db does not exist yet. Each detail table declares a FOREIGN
            // KEY from fav_id to main_table._id. SQLite enforces such keys only when foreign key
            // support is switched on for the connection, which this class never does, so keeping
            // main and detail rows paired depends on the save and delete methods.
            db.execSQL("CREATE TABLE " + MainTableEntry.TABLE_NAME + " (" +
                    MainTableEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    MainTableEntry.COLUMN_COUNTRY_CODE + " TEXT NOT NULL," +
                    MainTableEntry.COLUMN_DATETIME_CREATED + " INTEGER NOT NULL," +
                    MainTableEntry.COLUMN_TYPE + " TEXT NOT NULL," +
                    MainTableEntry.COLUMN_SAVED_NAME + " TEXT NULL," +
                    MainTableEntry.COLUMN_HIT_COUNT + " INT NULL," +
                    MainTableEntry.COLUMN_ORDER + " INT NOT NULL" +
                    ");");

            // NOT NULL on the three id columns is what makes location saves with a null id fail
            // and roll back.
            db.execSQL("CREATE TABLE " + LocationTableEntry.TABLE_NAME + " (" +
                    LocationTableEntry.COLUMN_FAV_ID + " INTEGER NOT NULL," +
                    LocationTableEntry.COLUMN_PLACE_ID + " TEXT NOT NULL," +
                    LocationTableEntry.COLUMN_CATEGORY_ID + " TEXT NOT NULL," +
                    LocationTableEntry.COLUMN_ADDRESS_ID + " TEXT NOT NULL," +
                    LocationTableEntry.COLUMN_VENUE_TEXT + " TEXT NULL," +
                    LocationTableEntry.COLUMN_ADDRESS_TEXT + " TEXT NULL," +
                    LocationTableEntry.COLUMN_LONGITUDE + " TEXT NULL," +
                    LocationTableEntry.COLUMN_LATITUDE + " TEXT NULL," +
                    " FOREIGN KEY (" + LocationTableEntry.COLUMN_FAV_ID + ") REFERENCES " +
                    MainTableEntry.TABLE_NAME + " (" + MainTableEntry._ID + ")" +
                    ");");

            db.execSQL("CREATE TABLE " + BusinessTableEntry.TABLE_NAME + " (" +
                    BusinessTableEntry.COLUMN_FAV_ID + " INTEGER NOT NULL," +
                    BusinessTableEntry.COLUMN_BUSINESS_ID + " TEXT NOT NULL," +
                    BusinessTableEntry.COLUMN_VENUE_TEXT + " TEXT NULL," +
                    BusinessTableEntry.COLUMN_ADDRESS_TEXT + " TEXT NULL," +
                    BusinessTableEntry.COLUMN_PHONE_NUMBER + " TEXT NULL," +
                    BusinessTableEntry.COLUMN_LONGITUDE + " TEXT NULL," +
                    BusinessTableEntry.COLUMN_LATITUDE + " TEXT NULL," +
                    " FOREIGN KEY (" + BusinessTableEntry.COLUMN_FAV_ID + ") REFERENCES " +
                    MainTableEntry.TABLE_NAME + " (" + MainTableEntry._ID + ")" +
                    ");");

            // The foreign key clause names DirectoryTableEntry.COLUMN_FAV_ID, which resolves to
            // the same fav_id string as this table's own column.
            db.execSQL("CREATE TABLE " + DirectionTableEntry.TABLE_NAME + " (" +
                    DirectionTableEntry.COLUMN_FAV_ID + " INTEGER NOT NULL," +

                    DirectionTableEntry.COLUMN_START_PLACE_ID + " TEXT NOT NULL," +
                    DirectionTableEntry.COLUMN_START_ADDRESS_ID + " TEXT NOT NULL," +
                    DirectionTableEntry.COLUMN_START_VENUE_TEXT + " TEXT NULL," +
                    DirectionTableEntry.COLUMN_START_ADDRESS_TEXT + " TEXT NULL," +
                    DirectionTableEntry.COLUMN_START_LATITUDE + " TEXT NOT NULL," +
                    DirectionTableEntry.COLUMN_START_LONGITUDE + " TEXT NOT NULL," +

                    DirectionTableEntry.COLUMN_END_PLACE_ID + " TEXT NOT NULL," +
                    DirectionTableEntry.COLUMN_END_ADDRESS_ID + " TEXT NOT NULL," +
                    DirectionTableEntry.COLUMN_END_VENUE_TEXT + " TEXT NULL," +
                    DirectionTableEntry.COLUMN_END_ADDRESS_TEXT + " TEXT NULL," +
                    DirectionTableEntry.COLUMN_END_LATITUDE + " TEXT NOT NULL," +
                    DirectionTableEntry.COLUMN_END_LONGITUDE + " TEXT NOT NULL," +
                    " FOREIGN KEY (" + DirectoryTableEntry.COLUMN_FAV_ID + ") REFERENCES " +
                    MainTableEntry.TABLE_NAME + " (" + MainTableEntry._ID + ")" +
                    ");");

            db.execSQL("CREATE TABLE " + DirectoryTableEntry.TABLE_NAME + " (" +
                    DirectoryTableEntry.COLUMN_FAV_ID + " INTEGER NOT NULL," +
                    DirectoryTableEntry.COLUMN_PLACE_ID + " TEXT NOT NULL," +
                    DirectoryTableEntry.COLUMN_CATEGORY_ID + " TEXT NOT NULL," +
                    DirectoryTableEntry.COLUMN_ADDRESS_ID + " TEXT NOT NULL," +
                    DirectoryTableEntry.COLUMN_VENUE_TEXT + " TEXT NULL," +
                    DirectoryTableEntry.COLUMN_ADDRESS_TEXT + " TEXT NULL," +
                    DirectoryTableEntry.COLUMN_DIRECTORY_TYPE + " TEXT NULL," +
                    DirectoryTableEntry.COLUMN_LONGITUDE + " TEXT NULL," +
                    DirectoryTableEntry.COLUMN_LATITUDE + " TEXT NULL," +
                    " FOREIGN KEY (" + DirectoryTableEntry.COLUMN_FAV_ID + ") REFERENCES " +
                    MainTableEntry.TABLE_NAME + " (" + MainTableEntry._ID + ")" +
                    ");");

            // bus_number and venue_text are NOT NULL. The foreign key uses the business constant,
            // which is the same fav_id string.
            db.execSQL("CREATE TABLE " + BusRouteTableEntry.TABLE_NAME + " (" +
                    BusRouteTableEntry.COLUMN_FAV_ID + " INTEGER NOT NULL," +
                    BusRouteTableEntry.COLUMN_BUS_NUMBER + " TEXT NOT NULL," +
                    BusRouteTableEntry.COLUMN_VENUE_TEXT + " TEXT NOT NULL," +
                    BusRouteTableEntry.COLUMN_LONGITUDE + " TEXT NULL," +
                    BusRouteTableEntry.COLUMN_LATITUDE + " TEXT NULL," +
                    " FOREIGN KEY (" + BusinessTableEntry.COLUMN_FAV_ID + ") REFERENCES " +
                    MainTableEntry.TABLE_NAME + " (" + MainTableEntry._ID + ")" +
                    ");");

            // Only fav_id is NOT NULL here, so no-address saves succeed even with null venue or
            // address text.
            db.execSQL("CREATE TABLE " + NoAddressTableEntry.TABLE_NAME + " (" +
                    NoAddressTableEntry.COLUMN_FAV_ID + " INTEGER NOT NULL," +
                    NoAddressTableEntry.COLUMN_PLACE_ID + " TEXT NULL," +
                    NoAddressTableEntry.COLUMN_CATEGORY_ID + " TEXT NULL," +
                    NoAddressTableEntry.COLUMN_ADDRESS_ID + " TEXT NULL," +
                    NoAddressTableEntry.COLUMN_VENUE_TEXT + " TEXT NULL," +
                    NoAddressTableEntry.COLUMN_ADDRESS_TEXT + " TEXT NULL," +
                    NoAddressTableEntry.COLUMN_LONGITUDE + " TEXT NULL," +
                    NoAddressTableEntry.COLUMN_LATITUDE + " TEXT NULL," +
                    " FOREIGN KEY (" + NoAddressTableEntry.COLUMN_FAV_ID + ") REFERENCES " +
                    MainTableEntry.TABLE_NAME + " (" + MainTableEntry._ID + ")" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops all seven tables and rebuilds them with onCreate, so any version change loses
            // all saved favorites. IF EXISTS keeps a missing table from aborting the upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + MainTableEntry.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + LocationTableEntry.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + BusinessTableEntry.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + DirectionTableEntry.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + DirectoryTableEntry.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + BusRouteTableEntry.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + NoAddressTableEntry.TABLE_NAME);
            onCreate(db);
        }
    }
}
