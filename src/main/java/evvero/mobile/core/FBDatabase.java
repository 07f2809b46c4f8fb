/*
 * Gives each app install a persistent random identifier and offers an ad-logging entry point. id
 * caches the identifier in a static field, loading it from private shared preferences or
 * generating and saving a new UUID on first use, so every instance in the process sees one value.
 */
package evvero.mobile.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class FBDatabase {
    /**
     * Evaluated per instance at construction, so the default Firebase app must already be
     * initialized.
     */
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference myRef = database.getReference();
    private Context mContext;
    private String root;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String uniqueID = null;

    public FBDatabase(){
    }

    public FBDatabase(Context context, String root){
        this.root = root;
        this.mContext = context;
    }

    /**
     * Needs the two-argument constructor's context unless id has already cached a value.
     */
    public void WriteAdsLog(String ad_code,String ad_load_result){
        // Day-month-year with a 24-hour clock, using US locale so digits do not vary by device.
        String currentDateAndTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
        new AdsLogger(ad_code, ad_load_result);
        id(mContext);
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot generate two different UUIDs.
     */
    public synchronized static String id(Context context) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                // apply saves asynchronously; the static cache already holds the value for this
                // process.
                editor.apply();
            }
        }
        return uniqueID;
    }
}
