/*
 * On each broadcast received, it enqueues a one-time BusArrivalNotificationWorker run, which then
 * decides whether the notification service must be started.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class BusArrivalNotifictionBootReceiver extends BroadcastReceiver {

    private String TAG = "WorkManager" ;
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "Boot onReceive called");

        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(BusArrivalNotificationWorker.class).build());

    }
}
