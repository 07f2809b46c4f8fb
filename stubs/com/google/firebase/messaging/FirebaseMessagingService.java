/*
 * Stand-in for FirebaseMessagingService of Firebase Cloud Messaging
 * (com.google.firebase:firebase-messaging), written for this project from its callers; it holds only
 * what they use (see FirebaseMessaging for why the real one isn't used). Like the real service it is
 * started with the platform's message intents and calls the app's overrides: a received message
 * ("com.google.android.c2dm.intent.RECEIVE") → onMessageReceived, or onDeletedMessages when its
 * message_type is "deleted_messages"; a new token ("com.google.firebase.messaging.NEW_TOKEN", extra
 * "token") → onNewToken. The app declares its subclass with an intent filter for
 * "com.google.firebase.MESSAGING_EVENT"; MessagingHost delivers to it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void handleIntent(Intent intent) {
        if (intent == null)
            return;
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type")))
                onDeletedMessages();
            else
                onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
    }

    /** Runs this service once for intent, as the platform would: attach, create, start, destroy. */
    void run(Context base, Intent intent) {
        attachBaseContext(base);
        onCreate();
        handleIntent(intent);
        onDestroy();
    }
}
