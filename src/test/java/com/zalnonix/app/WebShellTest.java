/*
 * Robolectric tests of MainActivity as a shell around its WebView. Each test builds the activity,
 * then calls the WebView's clients and listeners directly, the way the WebView would, and checks
 * through the shadows what was loaded, started, shown or answered. loaded reads the last URL
 * handed to the WebView. chooser and PageRequest stand in for a page opening the file chooser or
 * asking for a device permission, and the activity's answers are fed back through receiveResult
 * and onRequestPermissionsResult, in the order the activity asked.
 */
package com.zalnonix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bridge.ChromeClient;
import app.bridge.DownloadHandler;
import app.bridge.JsBridge;
import app.bridge.PageClient;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AndroidRunner.class)
public class WebShellTest {

    /**
     * The last URL handed to loadUrl, as the shadow recorded it.
     */
    private static String loaded(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void homePageLoadsWithItsSettingsAndBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Pages.HOME, loaded(activity));
        // The user agent ends with the app's suffix carrying versionName 1.0 and versionCode 1.
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(" ExampleApp-Android/1.0 (1)"));
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertFalse(activity.webView.getSettings().getAllowFileAccess());
        // The bridge is exposed to page scripts under the name AndroidApp.
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("AndroidApp") instanceof JsBridge);
        assertTrue(shadowOf(activity.webView).getWebViewClient() instanceof PageClient);
        assertTrue(shadowOf(activity.webView).getWebChromeClient() instanceof ChromeClient);
        assertTrue(shadowOf(activity.webView).getDownloadListener() instanceof DownloadHandler);
    }

    @Test
    public void deepLinksLoadOnlyTheAppHost() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-host.example/app/x"));
        // A www subdomain of the app host is accepted for an ACTION_VIEW link.
        assertEquals("https://www.app-host.example/app/x", loaded(Robolectric.buildActivity(MainActivity.class, link).setup().get()));
        // Both a foreign host and plain http, even on the app host, leave the start page at HOME.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/app/x"));
        assertEquals(Pages.HOME, loaded(Robolectric.buildActivity(MainActivity.class, other).setup().get()));
        Intent plain = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-host.example/app/x"));
        assertEquals(Pages.HOME, loaded(Robolectric.buildActivity(MainActivity.class, plain).setup().get()));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A url extra, as a notification tap sends, is loaded by an already running activity
        // through newIntent.
        controller.newIntent(new Intent().putExtra("url", "https://app-host.example/app/push"));
        assertEquals("https://app-host.example/app/push", loaded(controller.get()));
        // A later foreign link is ignored, so the pushed page stays the last load.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/")));
        assertEquals("https://app-host.example/app/push", loaded(controller.get()));
    }

    @Test
    public void navigationKeepsTheAppInsideAndHandsOtherLinksOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);
        // A page on the app host returns false, letting the WebView load it itself, and starts
        // nothing.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, Pages.request(Pages.HOME + "p", true)));
        assertNull(shadow.getNextStartedActivity());
        // Other hosts and mailto: links return true and go to an ACTION_VIEW activity for the same
        // URL.
        for (String url : new String[]{"https://other.example/x", "mailto:a@b.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, Pages.request(url, true)));
            Intent started = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // javascript: and file: URLs are blocked: reported as handled, yet nothing is started.
        for (String url : new String[]{"javascript:alert(1)", "file:///etc/hosts"}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, Pages.request(url, true)));
            assertNull(shadow.getNextStartedActivity());
        }
        // With checkActivities on, starting an activity that nothing resolves throws, so the
        // unhandled tel: link must end in the toast below.
        shadowOf(activity.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(activity.webView, Pages.request("tel:123", true));
        assertEquals("No hay una app para abrir este enlace", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageLoadShowsProgressThenHidesSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // onPageStarted shows progress and keeps the URL in pendingUrl, which retry reloads later.
        client.onPageStarted(activity.webView, Pages.HOME + "p", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(Pages.HOME + "p", activity.pendingUrl);
        // The splash goes once the page is first drawn, before it finishes loading.
        client.onPageCommitVisible(activity.webView, Pages.HOME + "p");
        assertEquals(View.GONE, activity.splashView.getVisibility());
        client.onPageFinished(activity.webView, Pages.HOME + "p");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void mainFrameErrorShowsErrorScreenAndRetryReloads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        View errorScreen = activity.findViewById(R.id.error_screen);
        // An error on the image request, built with false, leaves the error screen hidden; only
        // the page request built with true shows it.
        client.onReceivedError(activity.webView, Pages.request(Pages.HOME + "img.png", false), null);
        assertEquals(View.GONE, errorScreen.getVisibility());

        client.onPageStarted(activity.webView, Pages.HOME + "p", null);
        client.onReceivedError(activity.webView, Pages.request(Pages.HOME + "p", true), null);
        assertEquals(View.VISIBLE, errorScreen.getVisibility());
        assertEquals(activity.getString(R.string.error_load),
                ((TextView) activity.findViewById(R.id.error_message)).getText().toString());

        // Retry hides the screen and loads pendingUrl again.
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.GONE, errorScreen.getVisibility());
        assertEquals(Pages.HOME + "p", loaded(activity));
        // With pendingUrl empty, retry falls back to HOME.
        activity.pendingUrl = "";
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(Pages.HOME, loaded(activity));
    }

    @Test
    public void pullToRefreshReloadsAndStartsOnlyAtTheTop() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // SwipeRefreshLayout keeps its refresh listener in the private mListener field with no
        // getter, so reflection reads it to fire a refresh without a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout)).onRefresh();
        // One refresh gives exactly one WebView reload.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        // canChildScrollUp is false at the top and true after scrolling 200 pixels down, so the
        // pull can start only at the top.
        assertFalse(activity.refreshLayout.canChildScrollUp());
        activity.webView.scrollTo(0, 200);
        assertTrue(activity.refreshLayout.canChildScrollUp());
    }

    @Test
    public void backWalksTheHistoryThenCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two history entries: the first back can go back, the next cannot.
        shadowOf(activity.webView).pushEntryToHistory(Pages.HOME);
        shadowOf(activity.webView).pushEntryToHistory(Pages.HOME + "p");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With nothing left to go back to, goBack is not called again and the activity finishes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsAreHandedToAnotherApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An https download is opened by another app with the URL as data.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("https://app-host.example/f.pdf", "", "", "application/pdf", 1);
        assertEquals("https://app-host.example/f.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
        // A data: URL starts no activity.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("data:text/plain,x", "", "", "text/plain", 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the page's file chooser with the camera offered and returns what the page receives. */
    private static List<Uri[]> chooser(MainActivity activity, List<Uri[]> answers) {
        // Registers a camera activity whose IMAGE_CAPTURE filter has the DEFAULT category that
        // implicit intents need to resolve, so the activity finds a camera to offer.
        ComponentName camera = new ComponentName("cam.example", "cam.example.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // Each answer the page gets is appended, so the first chooser's answer is answers.get(0),
        // the second's get(1), and so on.
        ValueCallback<Uri[]> callback = answers::add;
        // Single-file mode accepting images, capture not requested, with GET_CONTENT for images as
        // the picker intent.
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        return answers;
    }

    @Test
    public void fileChooserAnswersWithFileCameraPhotoOrNull() throws Exception {
        Pages.installDeviceWebView();
        Pages.forgetFileProviderRoots();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Uri[]> answers = chooser(activity, new ArrayList<>());
        // The started chooser holds the camera capture intent as its first extra initial intent.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent capture = started.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent.class)[0];
        // The photo goes to a content URI of the app's FileProvider, in a file under a camara
        // folder.
        assertEquals("com.zalnonix.app.fileprovider", ((Uri) capture.getParcelableExtra("output", Uri.class)).getAuthority());
        assertTrue(activity.cameraFile.getParentFile().getName().equals("camara"));
        Uri picked = Uri.parse("content://docs.example/1");
        // An OK result with data answers the page with that one URI.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        chooser(activity, answers);
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = activity.cameraUri;
        // Writes to the camera file as the camera app would; an OK result with no data then
        // answers with cameraUri.
        try (FileOutputStream out = new FileOutputStream(activity.cameraFile)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answers.get(1));

        chooser(activity, answers);
        // A cancelled chooser answers null, and filePathCallback is cleared.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));
        assertNull(activity.filePathCallback);
    }

    /** A page's permission request that records its answer. */
    static final class PageRequest extends PermissionRequest {
        /**
         * grant and deny only record their argument or call, so tests read the page's answer from
         * granted and denied; granted stays null until grant.
         */
        final String[] resources;
        String[] granted;
        boolean denied;

        PageRequest(String... resources) { this.resources = resources; }
        public Uri getOrigin() { return Uri.parse(Pages.HOME); }
        public String[] getResources() { return resources; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    /**
     * Answers the activity's last permission request with a single result, which fits these
     * one-permission requests.
     */
    private static void answerPermission(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    @Test
    public void microphoneRequestIsAskedThenGrantedOrDenied() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        PageRequest audio = new PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(audio);
        // Runs any work queued on the main looper before the system request is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only RECORD_AUDIO is requested from the system, though video was asked too.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        // Granting yields only the audio resource; video is left out of the grant.
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}, audio.granted);

        PageRequest refused = new PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(refused);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A denied system permission makes the page's request denied.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(refused.denied);

        // A video-only request is denied, and no page request is left pending.
        PageRequest video = new PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(video);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(video.denied);
        assertNull(activity.permissionRequest);
    }

    @Test
    public void notificationPermissionIsAskedOnceUnlessForced() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.requestNotificationPermission(activity, false);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, first.requestedPermissions);
        // A second unforced call asks nothing, as the last request is still the same object;
        // forcing asks again.
        MainActivity.requestNotificationPermission(activity, false);
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
        MainActivity.requestNotificationPermission(activity, true);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }
}
