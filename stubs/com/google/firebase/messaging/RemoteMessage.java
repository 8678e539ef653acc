package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.collection.SimpleArrayMap;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: the message intent's extras, the data
 * map the service builds from them once, and the notification block of the gcm.notification keys.
 */
public final class RemoteMessage {
    public final Bundle bundle;
    public SimpleArrayMap data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The notification block, or null when the message has none. */
    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        // Here a title or body key alone makes the block; the library decides by its gcm.n.e flag
        // instead.
        return title == null && body == null ? null : new Notification(title, body);
    }

    public static final class Notification {
        public final String title;
        public final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
