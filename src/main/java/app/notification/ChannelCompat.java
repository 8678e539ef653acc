/*
 * Builds notification channels and turns vibration on for them; NotificationChannel needs API 26,
 * so callers must check that first.
 */
package app.notification;

import android.app.NotificationChannel;

/** Canales de notificación (API 26+). */
public final class ChannelCompat {

    public static NotificationChannel newChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void configure(NotificationChannel channel) {
        channel.enableVibration(true);
    }
}
