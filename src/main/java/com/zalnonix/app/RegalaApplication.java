/*
 * Runs once at process start, before any activity: forces light mode, stores the installed version
 * in the BuildInfo statics that MainActivity puts in its user agent, and creates three
 * notification channels on Android 8.0 or later.
 */
package com.zalnonix.app;

import app.notification.ChannelCompat;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import app.info.BuildInfo;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Application: fija el modo noche, guarda la versión instalada y crea los
 * canales de notificación.
 */
public class RegalaApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        // Fija el modo noche por defecto y lo aplica a los delegados activos.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Versión instalada (versionCode/versionName).
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // API 28 added the long version code; older versions read the int field.
            BuildInfo.versionCode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? pi.getLongVersionCode() : pi.versionCode;
            String vn = pi.versionName;
            // A null versionName becomes an empty string, and any failure in the lookup leaves
            // BuildInfo unchanged.
            BuildInfo.versionName = (vn != null) ? vn : "";
        } catch (Exception ignored) {
        }

        // Channels only exist from API 26; on older versions no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) {
                // This channel uses high importance; the other two use the default importance.
                createChannel(nm, "regalos", getString(R.string.channel_regalos_name), getString(R.string.channel_regalos_desc), NotificationManager.IMPORTANCE_HIGH);
                createChannel(nm, "recordatorios", getString(R.string.channel_recordatorios_name), getString(R.string.channel_recordatorios_desc), NotificationManager.IMPORTANCE_DEFAULT);
                createChannel(nm, "novedades", getString(R.string.channel_novedades_name), getString(R.string.channel_novedades_desc), NotificationManager.IMPORTANCE_DEFAULT);
            }
        }
    }

    /** Crea un canal de notificaciones con el sonido de notificación por defecto. */
    public static void createChannel(NotificationManager nm, String id, String name, String desc, int importance) {
        NotificationChannel ch = ChannelCompat.newChannel(id, name, importance);
        ch.setDescription(desc);
        // The default notification sound is tagged with notification usage so it plays on the
        // notification stream.
        ch.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        ChannelCompat.configure(ch);
        // Running this on every start keeps existing channels: an existing id only has its name
        // and description updated, and the user's settings stay.
        nm.createNotificationChannel(ch);
    }
}
