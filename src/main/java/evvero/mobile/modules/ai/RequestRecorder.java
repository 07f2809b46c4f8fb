package evvero.mobile.modules.ai;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the billable characters of the prompts sent to the model today. The count is kept in the
 * app's preferences (SDAIRequestRecorder: "date" as yyyy.MM.dd and "chars"), so every screen sees
 * the same daily total; a new day starts again from 0.
 */
public class RequestRecorder {
    private static final String PREFERENCES = "SDAIRequestRecorder";

    /** Today's count when this object was made or last added to. */
    public volatile long BillableCharsCounter;
    private final SharedPreferences preferences;

    public RequestRecorder(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        BillableCharsCounter = stored(today());
    }

    public synchronized void addChars(int chars) {
        String today = today();
        BillableCharsCounter = stored(today) + chars;
        preferences.edit().putString("date", today).putLong("chars", BillableCharsCounter).apply();
    }

    private long stored(String today) {
        return today.equals(preferences.getString("date", "")) ? preferences.getLong("chars", 0) : 0;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
    }
}
