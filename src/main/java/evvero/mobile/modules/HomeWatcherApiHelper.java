/*
 * Wraps framework calls that need newer API types or overloads, so callers can keep them behind
 * their own version checks. Each method passes its arguments straight through and returns the
 * framework's result. Nothing here checks the API level, so callers must.
 */
package evvero.mobile.modules;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import evvero.mobile.modules.nearby.NearbyActivityThree;
import evvero.mobile.modules.offlinemap.OfflineMapActivity;

/**
 * Static wrappers around framework calls that need a newer API level.
 */
public final class HomeWatcherApiHelper {

    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static Intent registerNearbyReceiver(NearbyActivityThree activity,
            BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Returns what registerReceiver returns: a sticky intent matching the filter, or null.
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerOfflineMapReceiver(OfflineMapActivity activity,
            BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static void noOp() {}
}
