/*
 * Cancels a posted notification when a broadcast with the dismiss action arrives, using the id
 * carried in the intent's extra.
 */
package com.zalnonix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/**
 * Recibe la acción "Descartar" de una notificación y la cancela.
 */
public class NotifActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.zalnonix.app.NOTIF_DESCARTAR".equals(intent.getAction())) return;
        // A missing id extra defaults to 0, which cancels notification id 0.
        NotificationManagerCompat.from(context).cancel(intent.getIntExtra("notif_id_android", 0));
    }
}
