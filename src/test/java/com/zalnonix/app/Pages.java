/*
 * Shared helpers for the Robolectric tests: they start MainActivity on the allowed home page,
 * build page requests, fake the WebView provider for file choosers, and wait on work that other
 * threads post to the main looper.
 */
package com.zalnonix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helpers: the main screen as Android starts it, a page request, and waiting on other threads. */
final class Pages {
    static final String HOME = "https://app-host.example/app/";

    /** MainActivity from the launcher, with the home page started in its WebView. */
    static MainActivity onAllowedPage() {
        // Must run before the activity is built, so its FileProvider reads roots from this test's
        // directories.
        forgetFileProviderRoots();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No page really loads, so onPageStarted is called by hand to make the activity and bridge
        // see the home URL as current.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, HOME, null);
        return activity;
    }

    /** FileProvider keeps the roots it read first, while each test has app directories of its own. */
    static void forgetFileProviderRoots() {
        try {
            // The static sCache map holds one entry per authority; clearing it makes the next
            // lookup read the paths again, and a missing field fails the test with AssertionError.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // A plain GET with a user gesture, never a redirect and with no headers; only the URL and
        // the main-frame flag vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Stands in for the device's WebView package where the framework hands work to it: a chooser
     * result gives the picked file, and none when cancelled or without data.
     */
    static void installDeviceWebView() throws Exception {
        Class<?> statics = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
        // Every call is answered as parseFileChooserResult, with args[0] the result code and
        // args[1] the data: RESULT_OK with a data URI gives a one-element array, RESULT_CANCELED
        // gives null.
        Object parser = Proxy.newProxyInstance(statics.getClassLoader(), new Class<?>[]{statics}, (proxy, method, args) -> {
            Intent data = (Intent) args[1];
            boolean picked = (int) args[0] == Activity.RESULT_OK && data != null && data.getData() != null;
            return picked ? new Uri[]{data.getData()} : null;
        });
        Class<?> provider = Class.forName("android.webkit.WebViewFactoryProvider");
        Field instance = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        instance.setAccessible(true);
        // Setting WebViewFactory's static provider makes getStatics return the parser, while every
        // other provider method returns null; the swap lasts for the rest of the sandbox.
        instance.set(null, Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[]{provider},
                (proxy, method, args) -> method.getName().equals("getStatics") ? parser : null));
    }

    /** Runs the main looper until the condition holds (work posted from other threads), for up to 10 s. */
    static void await(BooleanSupplier condition) {
        // 1000 rounds of about 10 ms give the 10 s limit; the condition is checked before each
        // idle, so one already true returns at once.
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idle();
            // Parking between rounds leaves time for background threads to post their work.
            LockSupport.parkNanos(10_000_000);
        }
        throw new AssertionError("timed out");
    }
}
