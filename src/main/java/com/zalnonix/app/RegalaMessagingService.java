package com.zalnonix.app;

import androidx.core.content.ContextCompat;

import dispatch.DeferredCall;

import callbacks.ActivityRunnable;
import callbacks.ContextCallback;

import registry.AppRegistry;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegalaMessagingService extends FirebaseMessagingService {

    public static final int DEFAULT_ID = 0;

    // ── fetchFcmToken() ───────────────────────────────────────────────────────
    // No pide el token si no hay ninguna instancia de la app registrada.
    public static void fetchFcmToken(Context ctx) {
        try {
            ArrayList instancias;
            synchronized (AppRegistry.LOCK) {
                instancias = new ArrayList<>(AppRegistry.instances.values());
            }
            if (instancias.isEmpty()) return; // sin datos → no iniciar FCM

            FirebaseMessaging messaging;
            synchronized (FirebaseMessaging.class) {
                messaging = FirebaseMessaging.getInstance(AppRegistry.appContext());
            }
            // Pide el token en el executor de FCM y lo recibe en el hilo principal.
            TaskCompletionSource source = new TaskCompletionSource();
            messaging.initExecutor.execute(new DeferredCall(messaging, 7, source));
            Task task = source.getTask();
            task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new ContextCallback(10, ctx));
        } catch (Throwable t) {
            Log.w("RegalaFCM", "FCM no disponible: " + t.getMessage());
        }
    }

    // ── saveTokenAndNotify() ─────────────────────────────────────────────────
    // Guarda el token en SharedPrefs y avisa a MainActivity.
    public static void saveTokenAndNotify(Context ctx, String token) {
        // apply() writes asynchronously; the token is stored even when no activity is alive to
        // receive it.
        SharedPreferences prefs = ctx.getSharedPreferences("RqrFcm", Context.MODE_PRIVATE);
        prefs.edit().putString("fcm_token", token).apply();
        // Sólo intentamos pasar el token en caliente si hay una instancia viva
        // registrada.
        MainActivity activa = MainActivity.activeInstance.get();
        // Both the activity and its webView must exist, or the token waits in preferences.
        if (activa != null && activa.webView != null) {
            activa.runOnUiThread(new ActivityRunnable(9, activa));
        }
    }

    // ── Mensaje recibido ──────────────────────────────────────────────────────
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // Campos de "data" sin las claves reservadas de FCM; se arman una sola vez.
        if (message.data == null) {
            ArrayMap map = new ArrayMap(0);
            BaseBundle bundle = message.bundle;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String text = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        map.put(key, text);
                    }
                }
            }
            message.data = map;
        }
        SimpleArrayMap datos = message.data;
        String titulo = (String) datos.get("title");
        String cuerpo = (String) datos.get("body");

        // Fallback: si el payload no trajo title/body en "data", usar el bloque
        // "notification" normal de FCM.
        if (titulo == null && message.getNotification() != null) {
            titulo = message.getNotification().title;
            cuerpo = message.getNotification().body;
        }
        // Without a title nothing is shown.
        if (titulo == null) return;

        String imagen   = (String) datos.get("image");
        String url      = (String) datos.get("url");
        String canal    = (String) datos.get("canal");
        String notifId  = (String) datos.get("notif_id");
        String accionesJson = (String) datos.get("acciones"); // JSON array

        // En Android 13+ sin permiso concedido no se muestra nada.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Si no viene notif_id (o no es numérico) se usa un ID derivado de la hora.
        int notifIdNum = (int) (System.currentTimeMillis() & 0x0FFFFFFF);
        try {
            if (notifId != null && !notifId.isEmpty()) notifIdNum = Integer.parseInt(notifId);
        } catch (NumberFormatException ignored) {}

        // Tap abre MainActivity; la url, si viene, viaja como extra.
        Intent abrir = new Intent(this, MainActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (url != null && !url.isEmpty()) abrir.putExtra("url", url);

        // The notification ID doubles as the request code, so each ID keeps its own PendingIntent
        // and FLAG_UPDATE_CURRENT refreshes its url extra.
        PendingIntent pi = PendingIntent.getActivity(
            this, notifIdNum, abrir,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // "recordatorios" y "novedades" tienen canal propio; cualquier otro
        // valor de `canal` (null, valor desconocido) cae al default "regalos".
        String channelId;
        if ("recordatorios".equals(canal)) channelId = "recordatorios";
        else if ("novedades".equals(canal)) channelId = "novedades";
        else channelId = "regalos";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(ContextCompat.getColor(this, R.color.notif_accent));
        builder.setContentTitle(titulo);
        builder.setContentText(cuerpo);
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        textStyle.bigText(cuerpo);
        builder.setStyle(textStyle);
        // "regalos" con prioridad alta, el resto con la prioridad por defecto.
        builder.setPriority("regalos".equals(channelId) ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        builder.setContentIntent(pi);

        // Hasta 2 acciones del JSON "acciones": {label, tipo, url}.
        // "tipo":"url" → abre esa URL en MainActivity; cualquier otro valor
        // (o tipo ausente) → acción local de descartar.
        if (accionesJson != null && !accionesJson.isEmpty()) {
            try {
                JSONArray acciones = new JSONArray(accionesJson);
                int agregadas = 0;
                // Only added actions count toward the limit of 2; entries that are not objects,
                // have an empty label or a non-https url are skipped without using a slot.
                for (int i = 0; i < acciones.length() && agregadas < 2; i++) {
                    JSONObject a = acciones.optJSONObject(i);
                    if (a == null) continue;
                    String label = a.optString("label", "");
                    if (label.isEmpty()) continue;

                    PendingIntent actionPi;
                    if ("url".equals(a.optString("tipo"))) {
                        String urlAccion = a.optString("url", "");
                        // Solo https://; si no, se omite la acción.
                        if (!urlAccion.startsWith("https://")) continue;
                        Intent iAccion = new Intent(this, MainActivity.class)
                            .setAction("com.zalnonix.app.NOTIF_URL")
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        if (!urlAccion.isEmpty()) iAccion.putExtra("url", urlAccion);
                        // Request codes are spread per notification: for ID 5, dismiss uses 51 and
                        // url actions 52 + i (52, 53, …), so they don't overwrite each other or
                        // the tap intent's code 5. The action keeps them apart from the tap intent
                        // of another notification whose ID equals such a code (e.g. ID 52).
                        actionPi = PendingIntent.getActivity(
                            this, notifIdNum * 10 + 2 + i, iAccion,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        // "descartar" / tipo desconocido → cancelación local.
                        Intent iDescartar = new Intent(this, NotifActionReceiver.class)
                            .setAction("com.zalnonix.app.NOTIF_DESCARTAR")
                            .putExtra("notif_id_android", notifIdNum);
                        actionPi = PendingIntent.getBroadcast(
                            this, notifIdNum * 10 + 1, iDescartar,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    builder.addAction(new NotificationCompat.Action(0, label, actionPi));
                    agregadas++;
                }
            } catch (Exception e) {
                Log.w("RegalaFCM", "acciones inválidas: " + e.getMessage());
            }
        }

        // Sin `image` https no se adjunta imagen.
        if (imagen != null && imagen.startsWith("https://")) {
            HttpURLConnection conexion = null;
            Bitmap bmp = null;
            try {
                conexion = (HttpURLConnection) new java.net.URL(imagen).openConnection();
                conexion.setConnectTimeout(5000);
                conexion.setReadTimeout(5000);

                // Lectura por bloques con tope total de 4 MB
                try (InputStream in = conexion.getInputStream();
                     ByteArrayOutputStream buf = new ByteArrayOutputStream()) {
                    // Reading stops once the total passes 4194304 bytes (4 MB); the IOException
                    // lands in the catch below and the notification goes out without an image.
                    byte[] chunk = new byte[8192];
                    int total = 0;
                    int read;
                    while ((read = in.read(chunk)) > 0) {
                        total += read;
                        if (total > 4 * 1024 * 1024) {
                            throw new IOException("image exceeds 4 MB");
                        }
                        buf.write(chunk, 0, read);
                    }
                    byte[] data = buf.toByteArray();

                    // Pass 1 — bounds
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                    // Pass 2 — sample
                    int maxDim = Math.max(opts.outWidth, opts.outHeight);
                    int sample = 1;
                    while (maxDim / sample > 1200) sample *= 2;
                    opts = new BitmapFactory.Options();
                    opts.inSampleSize = sample;

                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                }
            } catch (Exception ignored) {
                // best-effort: notificación sin imagen
            } finally {
                // Disconnect runs on success and failure alike.
                if (conexion != null) conexion.disconnect();
            }
            if (bmp != null) {
                builder.setLargeIcon(bmp);
                NotificationCompat.BigPictureStyle imageStyle = new NotificationCompat.BigPictureStyle();
                imageStyle.bigPicture(bmp);
                imageStyle.bigLargeIcon((Bitmap) null);
                builder.setStyle(imageStyle);
            }
        }

        Notification notification = builder.build();
        // Las notificaciones marcadas para side channel se entregan por el handler.
        NotificationManagerCompat.from(this).notify(notifIdNum, notification);
    }

    // ── Token nuevo ───────────────────────────────────────────────────────────
    // Se guarda y se avisa a MainActivity.
    @Override
    public final void onNewToken(String token) {
        saveTokenAndNotify(this, token);
    }
}
