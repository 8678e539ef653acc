package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import X1.u_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Cloud Messaging's service, which needs Google Play services and Google's
 * servers. As there, each intent is handled off the main thread: a new-token intent reaches d, any
 * other intent with extras is a message and reaches c.
 */
public abstract class FirebaseMessagingService extends Service {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(() -> {
            if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                d(intent.getStringExtra("token"));
            } else if (intent != null && intent.getExtras() != null) {
                c(new u_2(intent.getExtras()));
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /** A message arrived. */
    public void c(u_2 message) {
    }

    /** A new registration token was made. */
    public void d(String token) {
    }
}
