/*
 * The host's part of the Firebase Cloud Messaging stand-in: what Google Play services does on a
 * device. Not part of Firebase's API; written for this project. It finds the app's service the way
 * the platform does (the service whose intent filter takes "com.google.firebase.MESSAGING_EVENT" in
 * the app's manifest) and runs it once with a message or a new token.
 *
 * From a Robolectric test:
 *   MessagingHost.deliverMessage(context, "/topics/alert", data);   // data: "nid", "nt", ...
 *   String token = MessagingHost.deliverNewToken(context);
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.Map;

public class MessagingHost {

    /**
     * Delivers a data message to the app's service. A message sent to a topic ("/topics/<name>")
     * reaches the app only when it has subscribed to that topic; returns whether it was delivered.
     */
    public static boolean deliverMessage(Context context, String from, Map<String, String> data) {
        if (from != null && from.startsWith("/topics/")
                && !FirebaseMessaging.getInstance().isSubscribed(from.substring("/topics/".length())))
            return false;
        Bundle extras = new Bundle();
        extras.putString("from", from);
        for (Map.Entry<String, String> entry : data.entrySet())
            extras.putString(entry.getKey(), entry.getValue());
        deliver(context, new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtras(extras));
        return true;
    }

    /** Gives the device a new token and tells the app's service about it; returns the token. */
    public static String deliverNewToken(Context context) {
        String token = FirebaseMessaging.getInstance().refreshToken();
        deliver(context, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
        return token;
    }

    private static void deliver(Context context, Intent event) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(query, 0);
        if (info == null || info.serviceInfo == null)
            throw new IllegalStateException("no service for " + FirebaseMessagingService.ACTION_MESSAGING_EVENT + " in the manifest");
        FirebaseMessagingService service;
        try {
            service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name, true, context.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create " + info.serviceInfo.name, e);
        }
        event.setClassName(context.getPackageName(), info.serviceInfo.name);
        service.run(context.getApplicationContext(), event);
    }
}
