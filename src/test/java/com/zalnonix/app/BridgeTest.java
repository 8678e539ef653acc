/*
 * Drives the JavaScript bridge that MainActivity registers on its WebView, checking each call's
 * effect on intents, printing, saved files, window brightness, permissions and the biometric lock.
 * Most bridge calls post work to the main thread, so tests idle the main looper before asserting;
 * work done on other threads is awaited by polling.
 */
package com.zalnonix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import app.bridge.JsBridge;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/**
 * The config swaps PrintManager for DevicePrintService in every test here, so printing records job
 * names instead of reaching a print service.
 */
@RunWith(AndroidRunner.class)
@Config(shadows = BridgeTest.DevicePrintService.class)
public class BridgeTest {
    /** Stands for the device's print service: records the jobs it is given. */
    @Implements(PrintManager.class)
    public static class DevicePrintService {
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(name);
            // Callers get no PrintJob back.
            return null;
        }
    }

    private static JsBridge bridge(MainActivity activity) {
        // Fetches the object MainActivity registered under the page-facing name AndroidApp.
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("AndroidApp");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent awaitStarted(MainActivity activity) {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since each
        // getNextStartedActivity call takes one off the list.
        Pages.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Before
    public void biometricsAvailable() {
        ShadowBiometricManager device = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.biometrics.BiometricManager.class));
        // Every test starts with biometrics reported usable, which the availability and prompt
        // tests rely on.
        device.setCanAuthenticate(true);
        DevicePrintService.jobs.clear();
    }

    @Test
    public void offTheAppHostOnlyVersionNameAnswers() {
        MainActivity activity = Pages.onAllowedPage();
        // Starting a page on another host makes the bridge treat the current page as foreign.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, "https://other.example/", null);
        JsBridge bridge = bridge(activity);
        // A stored token makes the empty answer below a refusal rather than a missing value.
        activity.getSharedPreferences("RqrFcm", 0).edit().putString("fcm_token", "t1").apply();
        assertEquals("1.0", bridge.versionName());
        assertEquals("", bridge.getFcmToken());
        assertFalse(bridge.biometricoDisponible());
        bridge.shareText("hola");
        bridge.openExternal("https://other.example/");
        bridge.printPage("x");
        bridge.solicitarBiometrico(true);
        // After idling, none of the refused calls has started an activity, queued a print or
        // opened a prompt.
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(DevicePrintService.jobs.isEmpty());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void shareTextAndImageOpenTheShareChooser() throws Exception {
        MainActivity activity = Pages.onAllowedPage();
        bridge(activity).shareText("hola");
        idle();
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("hola", text.getStringExtra(Intent.EXTRA_TEXT));

        // The space in the name becomes an underscore, so mi foto.png is served as mi_foto.png
        // under the compartidas path.
        bridge(activity).shareImage(Base64.encodeToString(new byte[]{1, 2, 3}, 0), "mi foto.png");
        // Image sharing finishes off the main thread, hence polling rather than a single idle.
        Intent image = awaitStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Uri.parse("content://com.zalnonix.app.fileprovider/compartidas/mi_foto.png"),
                image.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // The chooser target gets read access to the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void saveImageWritesToPicturesOrReportsFailure() throws Exception {
        MainActivity activity = Pages.onAllowedPage();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Starting inserts from id 0 makes the new image row's URI the one whose output stream is
        // registered, so the written bytes land in written.
        shadowOf(activity.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), written);
        bridge(activity).saveImage(Base64.encodeToString(new byte[]{1, 2, 3}, 0), "regalo.png");
        // Success shows only as the save_ok toast, posted from another thread.
        Pages.await(() -> activity.getString(R.string.save_ok).equals(ShadowToast.getTextOfLatestToast()));
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The row places the file under Pictures in the app's folder, with the given display name.
        assertEquals("Pictures/ZalnoNix", values.getAsString("relative_path"));
        assertEquals("regalo.png", values.getAsString("_display_name"));
        assertArrayEquals(new byte[]{1, 2, 3}, written.toByteArray());

        // Text that does not decode as Base64 ends with the save_failed toast instead of an
        // exception reaching the test.
        bridge(activity).saveImage("not base64!", "x.png");
        Pages.await(() -> activity.getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void printKeepBrightAndOpenExternal() {
        MainActivity activity = Pages.onAllowedPage();
        JsBridge bridge = bridge(activity);
        // A null title prints under the default job name checked below.
        bridge.printPage("Lista");
        bridge.printPage(null);
        bridge.keepBright(true);
        idle();
        assertEquals(List.of("Lista", "Regala QR"), DevicePrintService.jobs);
        // 1.0 is full brightness.
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        bridge.keepBright(false);
        // An intent: URI starts nothing, while a plain http link to another host opens outside;
        // the final null check shows only one activity was started.
        bridge.openExternal("intent://x");
        bridge.openExternal("http://other.example/");
        idle();
        // -1 is the window's no-override value, so turning it off hands brightness back to the
        // system.
        assertEquals(-1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals("http://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void notificationCallsAndStoredToken() {
        MainActivity activity = Pages.onAllowedPage();
        JsBridge bridge = bridge(activity);
        // The request asks for exactly POST_NOTIFICATIONS.
        bridge.pedirPermisoNotificaciones();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        bridge.abrirAjustesNotificaciones();
        idle();
        // The settings intent names this app's package in the extra the settings screen reads.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("com.zalnonix.app", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // Saved after the bridge exists yet still returned, so getFcmToken reads preferences at
        // each call.
        activity.getSharedPreferences("RqrFcm", 0).edit().putString("fcm_token", "t1").apply();
        assertEquals("t1", bridge.getFcmToken());
    }

    @Test
    public void pageTurnsTheLockOnAfterAPromptAndOff() {
        MainActivity activity = Pages.onAllowedPage();
        JsBridge bridge = bridge(activity);
        assertTrue(bridge.biometricoDisponible());
        // Asking to turn the lock on only opens the prompt; the setting stays off until the prompt
        // succeeds.
        bridge.solicitarBiometrico(true);
        idle();
        assertFalse(bridge.biometricoActivo());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertTrue(bridge.biometricoActivo());
        // The page is told of the change through window.rqrBioCambio, guarded in case the page has
        // not defined it.
        assertEquals("window.rqrBioCambio&&window.rqrBioCambio(true)", shadowOf(activity.webView).getLastEvaluatedJavascript());
        // Turning the lock off needs no prompt success: after one idle it is off and the page is
        // told false.
        bridge.solicitarBiometrico(false);
        idle();
        assertFalse(bridge.biometricoActivo());
        assertEquals("window.rqrBioCambio&&window.rqrBioCambio(false)", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void lockedAppStartsBehindTheSplashUntilAPromptSucceeds() {
        // With the lock saved as on, starting the activity keeps the splash over the page until a
        // prompt succeeds.
        RuntimeEnvironment.getApplication().getSharedPreferences("RqrSeguridad", 0).edit().putBoolean("bloqueo_biometrico", true).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        assertEquals(View.VISIBLE, activity.splashView.getVisibility());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(View.GONE, activity.splashView.getVisibility());

        // Stopping and 31 s on the looper clock lock the page again on return; error code 10 is
        // the user cancelling, which finishes the activity.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        controller.restart().resume();
        idle();
        assertEquals(View.VISIBLE, activity.splashView.getVisibility());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "cancelado");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortAbsenceKeepsThePageUnlocked() {
        RuntimeEnvironment.getApplication().getSharedPreferences("RqrSeguridad", 0).edit().putBoolean("bloqueo_biometrico", true).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        // Only pausing for 20 s, without a stop, leaves the page unlocked; together with the
        // previous test this brackets when the lock returns, without fixing the exact limit.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        controller.resume();
        idle();
        assertEquals(View.GONE, controller.get().splashView.getVisibility());
    }
}
