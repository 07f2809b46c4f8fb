/*
 * Handles token refreshes from Firebase Cloud Messaging: each new token is logged, then stored in
 * SDPreferences and passed to NotificationHelper for registration. Incoming messages are left to
 * the base service.
 */
package evvero.mobile.modules.notification.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import evvero.mobile.core.SDPreferences;
import evvero.mobile.modules.notification.NotificationHelper;

public class FCMInstanceIDService extends FirebaseMessagingService
{
    private static final String TAG = "SingaporeMap";

    @Override
    public void onNewToken(String FCMToken)
    {

        Log.d(TAG, "FCM token: " + FCMToken);
        // Posting to the main looper makes the preference write and the registration run on the
        // main thread, not on the thread that called onNewToken.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                // The token is saved before registration starts.
                SDPreferences.getInstance().setFirebaseToken(FCMToken);
                NotificationHelper.registerToken(FCMToken);
            }
        });


    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);
    }
}
