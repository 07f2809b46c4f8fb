/*
 * On any broadcast it receives, enqueues a one-time WorkManager request for
 * BusArrivalNotificationWorker with no input data or constraints. The receiver does nothing else,
 * and WorkManager decides when the queued request runs.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class BusArrivalNotificationReceiver extends BroadcastReceiver {

    private String TAG = "WorkManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "BANR onReceive called");

        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(BusArrivalNotificationWorker.class)
                .build();
        WorkManager
                .getInstance(context)
                .enqueue(workRequest);
    }
}
