/*
 * Robolectric tests of push handling, from the incoming message to the posted notification and the
 * registration token. Each message test builds an intent with message and hands it to deliver,
 * which starts RegalaMessagingService and waits for its executor to empty, so the shadow
 * NotificationManager already holds the result when the assertions run. setUp grants
 * POST_NOTIFICATIONS before every test, and a test that needs it missing revokes it afterwards.
 * The image test serves a PNG over HTTPS on the loopback address with a certificate made for the
 * run. The token tests check both the RqrFcm preferences and the JavaScript the open page
 * received.
 */
package com.zalnonix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import app.info.BuildInfo;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Conscrypt is off, so TLS runs on the JDK's providers, the same ones that build the key store,
 * SSLContext and HttpsServer in httpsImageBecomesTheBigPicture.
 */
@RunWith(AndroidRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Granted before every test so delivered messages may post; tests of the denied case
        // revoke it after this.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Hands an intent to the messaging service as Android does and waits for it to be handled. */
    private void deliver(Intent intent) throws InterruptedException {
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1; the message is
        // handled on service.executor, so it may still be running when this line returns.
        RegalaMessagingService service = Robolectric.buildService(RegalaMessagingService.class, intent).create().startCommand(0, 1).get();
        // shutdown lets the queued work finish but accepts no more, so termination means the
        // message was handled; after 20 seconds the assertion fails the test.
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(20, TimeUnit.SECONDS));
    }

    /**
     * Takes key, value pairs, so the count must be even: message("title", "t", "notif_id", "5")
     * gives the string extras title=t and notif_id=5.
     */
    private static Intent message(String... keysAndValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        // FirebaseMessagingService.onStartCommand takes an intent with extras and any action but
        // NEW_TOKEN as a message.
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras);
    }

    @Test
    public void appStartMakesChannelsAndSetsNightModeAndVersion() {
        // Nothing is delivered here: night mode, build info and channels are checked as the
        // application's start left them.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals("1.0", BuildInfo.versionName);
        assertEquals(1, BuildInfo.versionCode);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        String[][] expected = {{"regalos", "Regalos"}, {"recordatorios", "Recordatorios"}, {"novedades", "Novedades"}};
        for (String[] channel : expected) {
            NotificationChannel made = manager.getNotificationChannel(channel[0]);
            assertEquals(channel[1], made.getName());
            // Only regalos has high importance; recordatorios and novedades have the default.
            assertEquals(channel[0].equals("regalos") ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT, made.getImportance());
            assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), made.getSound());
            assertTrue(made.shouldVibrate());
        }
    }

    @Test
    public void dataMessagePostsTheNotificationWithUpToTwoActions() throws Exception {
        // Of the five actions only Abrir and Descartar are expected, in that order: the first
        // entry has an empty label and a link outside /app, the second an http link, and Tercera
        // comes after two actions are already kept. canal picks the channel and notif_id the
        // notification id.
        deliver(message("title", "Regalo", "body", "Te enviaron un regalo", "canal", "novedades", "notif_id", "7",
                "url", "https://app-host.example/app/regalo",
                "acciones", "[{\"label\":\"\",\"tipo\":\"url\",\"url\":\"https://app-host.example/a\"},"
                        + "{\"label\":\"Ver\",\"tipo\":\"url\",\"url\":\"http://app-host.example/b\"},"
                        + "{\"label\":\"Abrir\",\"tipo\":\"url\",\"url\":\"https://app-host.example/app/c\"},"
                        + "{\"label\":\"Descartar\",\"tipo\":\"descartar\"},"
                        + "{\"label\":\"Tercera\",\"tipo\":\"url\",\"url\":\"https://app-host.example/app/d\"}]"));
        Notification posted = notifications.getNotification(7);
        assertEquals("novedades", posted.getChannelId());
        assertEquals("Regalo", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Te enviaron un regalo", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap intent saved in contentIntent must open MainActivity and carry the message's url
        // extra.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://app-host.example/app/regalo", tap.getStringExtra("url"));
        assertEquals(2, posted.actions.length);
        assertEquals("Abrir", posted.actions[0].title);
        assertEquals("https://app-host.example/app/c", shadowOf(posted.actions[0].actionIntent).getSavedIntent().getStringExtra("url"));
        assertEquals("Descartar", posted.actions[1].title);
        // No image key was sent, so no big picture is set.
        assertNull(posted.extras.get(Notification.EXTRA_PICTURE));

        // Sending Descartar's intent and running the main looper's queued work must cancel
        // notification 7.
        posted.actions[1].actionIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(7));
    }

    @Test
    public void notificationBlockIsTheFallbackAndNoTitleOrPermissionMeansNothing() throws Exception {
        // Without title and body extras the gcm.notification keys give them, and without canal the
        // channel is regalos.
        deliver(message("gcm.notification.title", "Hola", "gcm.notification.body", "Cuerpo", "notif_id", "3"));
        Notification posted = notifications.getNotification(3);
        assertEquals("Hola", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("regalos", posted.getChannelId());

        // A message with a body but no title posts nothing, nor does a titled one once the
        // permission is denied.
        deliver(message("body", "sin título", "notif_id", "4"));
        assertNull(notifications.getNotification(4));
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver(message("title", "t", "notif_id", "5"));
        assertNull(notifications.getNotification(5));
    }

    @Test
    public void httpsImageBecomesTheBigPicture() throws Exception {
        File store = new File(app.getCacheDir(), "loopback.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "loopback",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "1", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        // The one store serves as the server's key material and as the clients' trust; the default
        // socket factory makes every later HttpsURLConnection in this JVM trust the test
        // certificate.
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // A 60 by 40 PNG; the width 60 is checked after delivery.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 takes a free port, read back below to build base.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Only /regalo.png has a handler, so the server answers /falta.png with 404.
        server.createContext("/regalo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String base = "https://127.0.0.1:" + server.getAddress().getPort();
        try {
            deliver(message("title", "Con foto", "notif_id", "8", "image", base + "/regalo.png"));
            deliver(message("title", "Sin foto", "notif_id", "9", "image", base + "/falta.png"));
        } finally {
            server.stop(0);
        }
        Bitmap picture = notifications.getNotification(8).extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
        assertEquals(60, picture.getWidth());
        // Notification 9 is still posted when its image fails to load, only without a big picture.
        assertNotNull(notifications.getNotification(9));
        assertFalse(notifications.getNotification(9).extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void newTokenIsSavedAndHandedToTheOpenPage() throws Exception {
        MainActivity activity = Pages.onAllowedPage();
        // The stub service routes a NEW_TOKEN intent's token extra to onNewToken.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        // Runs what is queued on the main looper before the page's JavaScript is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("tok-1", app.getSharedPreferences("RqrFcm", 0).getString("fcm_token", null));
        // The call is guarded by window.rqrFcmToken&&, so a page without that function ignores it.
        assertEquals("window.rqrFcmToken&&window.rqrFcmToken(\"tok-1\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void grantedNotificationPermissionFetchesAndKeepsTheToken() {
        MainActivity activity = Pages.onAllowedPage();
        // Denied first so that requestNotificationPermission has a permission to ask for.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity.requestNotificationPermission(activity, true);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Result 0 is PERMISSION_GRANTED, which must start fetching the token.
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        Pages.await(() -> app.getSharedPreferences("RqrFcm", 0).contains("fcm_token"));
        // The stub makes a random token, so the expected call is built from the stored one.
        String token = app.getSharedPreferences("RqrFcm", 0).getString("fcm_token", null);
        assertEquals("window.rqrFcmToken&&window.rqrFcmToken(\"" + token + "\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }
}
