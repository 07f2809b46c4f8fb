package evvero.mobile.modules.notification.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import evvero.mobile.modules.notification.NotificationHelper;

// Messages and new tokens both go to the one service registered for MESSAGING_EVENT, so this one
// takes onNewToken from FCMInstanceIDService.
public class FCMService extends FCMInstanceIDService
{
    private static final String TAG = "SingaporeMap";

    /**
     * Payloads without data or a notification part do nothing beyond the sender log.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d(TAG, "SDNotification From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0)
        {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Only data messages that carry an "nid" key are passed on. All other data messages
            // are only logged.
            if (remoteMessage.getData().containsKey("nid"))
            {
                NotificationHelper.handlePushNotification(remoteMessage.getData(), null);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null)
        {
            // Notification payloads are only logged. Nothing in this method shows them to the
            // user.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onDeletedMessages()
    {
    }
}
