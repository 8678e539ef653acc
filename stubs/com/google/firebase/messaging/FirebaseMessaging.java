package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which needs Google Play services and
 * Google's servers: the registration token is made once on this device and kept in its
 * preferences; initExecutor is the executor that token work runs on.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final Executor initExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Firebase-Messaging");
        thread.setDaemon(true);
        return thread;
    });
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance(Context app) {
        // Keyed on the Context given, unlike the library's no-argument getInstance.
        if (instance == null || instance.context != app) instance = new FirebaseMessaging(app);
        return instance;
    }

    /** Returns the registration token; blocks, so it runs on initExecutor. */
    public synchronized String blockingGetToken() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        // The token is 32 random bytes made and kept on the device; Firebase gets it from its
        // servers.
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
