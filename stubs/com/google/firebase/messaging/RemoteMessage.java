/*
 * Stand-in for RemoteMessage of Firebase Cloud Messaging (com.google.firebase:firebase-messaging),
 * written for this project from its callers; it holds only what they use (see FirebaseMessaging for
 * why the real one isn't used). Like the real one it wraps the extras of the message intent: "from",
 * the data pairs, and the notification part under the "gcm.notification." keys.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data payload: every string extra but the reserved ones. */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !isReserved(key))
                    map.put(key, (String) value);
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    private static boolean isReserved(String key) {
        return key.equals("from") || key.equals("message_type") || key.equals("collapse_key")
                || key.startsWith("google.") || key.startsWith("gcm.");
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        if (bundle.getString("gcm.notification.body") == null && bundle.getString("gcm.notification.title") == null)
            return null;
        return new Notification(bundle);
    }

    public static class Notification {
        private final String body;

        Notification(Bundle bundle) {
            body = bundle.getString("gcm.notification.body");
        }

        public String getBody() {
            return body;
        }
    }
}
