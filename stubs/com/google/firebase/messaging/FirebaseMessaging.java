/*
 * Stand-in for FirebaseMessaging of Firebase Cloud Messaging (com.google.firebase:firebase-messaging).
 * Maven Central serves the real AAR (20.x, 22.0.0, 24.x-26.x), but its getToken and topic calls go
 * through Google Play services and Firebase's servers, which a Robolectric run doesn't have. Written
 * for this project from its callers; it holds only what they use. The device's token is generated
 * from a seed (system property "firebase.messaging.device", default "device"), so it is the same on
 * every run until MessagingHost hands the app a new one.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private String token;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    private FirebaseMessaging() {
        String seed = System.getProperty("firebase.messaging.device", "device");
        token = tokenFrom(seed);
    }

    private static String tokenFrom(String seed) {
        return "fcm-" + UUID.nameUUIDFromBytes(("fcm:" + seed).getBytes(StandardCharsets.UTF_8));
    }

    /** The device's current registration token. */
    public synchronized Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /** Subscribes the device to topic; messages sent to "/topics/<topic>" then reach it. */
    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /** A new token for the device, as when Firebase rotates it (used by MessagingHost). */
    synchronized String refreshToken() {
        token = tokenFrom(UUID.randomUUID().toString());
        return token;
    }

    synchronized boolean isSubscribed(String topic) {
        return topics.contains(topic);
    }
}
