/*
 * Hosts the app's web front end in one WebView that only accepts https pages on one host and its
 * www variant. onCreate sets appHost before any URL is resolved. It then wires the settings,
 * JavaScript bridge, download, page and chrome clients, launchers and refresh handlers, and loads
 * the URL chosen by resolveStartUrl. onNewIntent sends later intents through the same resolver.
 * launchedFromLink links those two paths, pausedAtMillis links onPause to onResume for the
 * biometric relock, and the static activeInstance gives other code a weak handle on the current
 * activity.
 */
package com.zalnonix.app;

import app.info.BuildInfo;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bridge.ActivityResultHandler;
import app.bridge.BackCallback;
import app.bridge.ChromeClient;
import app.bridge.DownloadHandler;
import app.bridge.JsBridge;
import app.bridge.PageClient;
import app.bridge.ViewClickAction;

import biometric.BiometricAuth;
import biometric.PromptTarget;

import java.io.File;
import java.lang.ref.WeakReference;

import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebkitToCompatConverter;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public class MainActivity extends AppCompatActivity {

    // Referencia a la instancia activa.
    public static WeakReference<MainActivity> activeInstance = new WeakReference<>(null);

    public WebView webView;
    public SwipeRefreshLayout refreshLayout;
    public ProgressBar progressBar;
    public View splashView;

    public String appHost;

    public ValueCallback filePathCallback;
    public Uri cameraUri;
    public File cameraFile;

    public ActivityResultLauncher fileChooserLauncher;
    public ActivityResultLauncher permissionLauncher;
    public ActivityResultLauncher notificationPermissionLauncher;
    public PermissionRequest permissionRequest;

    /**
     * Volatile so a write from another thread is seen here; isPendingUrlAllowed copies it once so
     * the null check and the parse use the same value.
     */
    public volatile String pendingUrl = "";

    // true cuando ya se cargó una URL resuelta desde un intent.
    public boolean launchedFromLink = false;

    // Momento en el que la app pasa a segundo plano; sirve para forzar el
    // desbloqueo biométrico de nuevo tras más de 30 s fuera de la app.
    public long pausedAtMillis = 0L;

    /** Avisa a la web de un cambio en el estado biométrico. */
    public static void pushBiometricChange(MainActivity activity, boolean enabled) {
        // The && guard evaluates to false without calling anything when the page defines no such
        // function; the boolean is concatenated as the literal true or false, and the result is
        // discarded because the callback is null.
        activity.webView.evaluateJavascript("window.rqrBioCambio&&window.rqrBioCambio(" + enabled + ")", null);
    }

    /** Pide el permiso de notificaciones (API 33+); sin force, solo la primera vez. */
    public static void requestNotificationPermission(MainActivity activity, boolean force) {
        // Below API 33, or when the permission is already granted, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences prefs = activity.getSharedPreferences("RqrApp", MODE_PRIVATE);
            if (force || !prefs.getBoolean("avisos_pedido", false)) {
                // The flag is stored before launching, so after one non-forced prompt later
                // non-forced calls skip even if the user dismissed it. For example: first call,
                // flag false, prompt; second call, flag true, skip; force true, prompt again.
                prefs.edit().putBoolean("avisos_pedido", true).apply();
                activity.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * False for null and for any URL that isAllowedUri rejects.
     */
    public static boolean isPendingUrlAllowed(MainActivity activity) {
        String url = activity.pendingUrl;
        return url != null && activity.isAllowedUri(Uri.parse(url));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each new instance replaces the static handle; onDestroy clears it only if it still
        // points to this instance.
        activeInstance = new WeakReference<>(this);

        appHost = Uri.parse("https://app-host.example").getHost();

        webView = findViewById(R.id.webView);
        refreshLayout = findViewById(R.id.refreshLayout);
        progressBar = findViewById(R.id.progressBar);
        splashView = findViewById(R.id.splash);

        findViewById(R.id.btnRetry).setOnClickListener(new ViewClickAction(0, this));

        // Launchers de activity-result.
        fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultHandler(this, 2));
        // registerForActivityResult has to run while the activity is being created, before it is
        // started, or it throws. Both permission launchers use the same contract, so each gets a
        // handler built with its own integer.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new ActivityResultHandler(this, 3));
        notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new ActivityResultHandler(this, 4));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);           // localStorage
        settings.setDatabaseEnabled(true);
        // Agrega al user agent la identificación de la app y su versión.
        String uaBase = settings.getUserAgentString();
        // For example, with versionName "1.4" and versionCode 14 the agent ends with "
        // ExampleApp-Android/1.4 (14)". BuildInfo is filled in Application.onCreate, which runs
        // before any activity.
        settings.setUserAgentString(uaBase + " ExampleApp-Android/" + BuildInfo.versionName + " (" + BuildInfo.versionCode + ")");
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setGeolocationEnabled(false);
        settings.setTextZoom(100); // ignora el ajuste de fuente del sistema
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Desactiva el oscurecimiento algorítmico del WebView si está disponible.
        if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING")) {
            // After the public feature check passes, this repeats the check against the internal
            // feature table and throws if the installed WebView lacks it. The settings are then
            // converted to the support-library boundary interface so darkening can be turned off.
            if (!WebViewFeatureInternal.ALGORITHMIC_DARKENING.isSupportedByWebView()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebSettingsBoundaryInterface.class,
                    WebkitToCompatConverter.INSTANCE.impl.convertSettings(settings))
                    .setAlgorithmicDarkeningAllowed(false);
        }

        CookieManager.getInstance().setAcceptCookie(true);
        WebView.setWebContentsDebuggingEnabled(false);

        // The bridge object is exposed to page scripts as window.AndroidApp.
        webView.addJavascriptInterface(new JsBridge(this), "AndroidApp");
        webView.setDownloadListener(new DownloadHandler(this));
        webView.setWebViewClient(new PageClient(this));
        webView.setWebChromeClient(new ChromeClient(this));

        // Pull-to-refresh
        refreshLayout.setColorSchemeResources(R.color.rqr_green, R.color.rqr_gold);
        // Refresh and scroll-up checks share the handler class and are told apart by the integer
        // passed in.
        refreshLayout.setOnRefreshListener(new ActivityResultHandler(this, 0));
        refreshLayout.setOnChildScrollUpCallback(new ActivityResultHandler(this, 1));

        // Manejo del botón/gesto "atrás".
        getOnBackPressedDispatcher().addCallback(this, new BackCallback(this));

        // The splash covers the WebView while the prompt is shown; the start URL below still loads
        // behind it.
        if (BiometricAuth.isEnabled(this)) showSplashAndAuthenticate();

        String startUrl = resolveStartUrl(getIntent());
        if (startUrl == null) return;
        // With the flag set, later intents without an allowed link make resolveStartUrl return
        // null, so the page in view is kept instead of reloading the default URL.
        launchedFromLink = true;
        webView.loadUrl(startUrl);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);
        String url = resolveStartUrl(intent);
        // For example, an intent with an allowed "url" extra loads that page, while a plain
        // relaunch after a link returns null and leaves the WebView as it is.
        if (url != null) {
            launchedFromLink = true;
            webView.loadUrl(url);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
        // Al volver del fondo tras más de 30 s, re-bloquea con biométrico.
        if (BiometricAuth.isEnabled(this) && pausedAtMillis > 0
                && android.os.SystemClock.elapsedRealtime() - pausedAtMillis > 30_000) { // 30 s
            // elapsedRealtime keeps counting during sleep. For example, pausing at 100000 ms and
            // resuming at 131000 gives 31000 > 30000 and relocks; exactly 30000 does not. The > 0
            // test skips the first resume after creation.
            showSplashAndAuthenticate();
        }
        // Reset so a resume that follows no pause never relocks.
        pausedAtMillis = 0;
    }

    @Override
    public final void onPause() {
        super.onPause();
        pausedAtMillis = android.os.SystemClock.elapsedRealtime();
        webView.onPause();
    }

    @Override
    public final void onDestroy() {
        // Only clears the handle if it still points here, so destroying an older instance leaves a
        // newer one registered.
        if (activeInstance.get() == this) activeInstance = new WeakReference<>(null);
        if (webView != null) {
            // Loading is stopped before destroy so no page work continues on a WebView being torn
            // down.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    // MARK: - Deep links

    /** Decide qué URL cargar según el intent; null si no hay que cargar nada. */
    public final String resolveStartUrl(Intent intent) {
        // A null intent always yields the default app URL, even after a link was loaded.
        if (intent == null) return "https://app-host.example/app/";
        // URL recibida como extra
        String fromPush = intent.getStringExtra("url");
        // The "url" extra is checked first; a disallowed extra falls through to the intent data
        // instead of failing.
        if (fromPush != null && isAllowedUri(Uri.parse(fromPush))) return fromPush;

        Uri data = null;
        // Data is only taken from VIEW intents and only if it passes the same host rule.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri d = intent.getData();
            if (d != null && isAllowedUri(d)) data = d;
        }
        if (data != null) return data.toString();

        if (launchedFromLink) return null; // ya se cargó una URL

        return "https://app-host.example/app/";
    }

    // MARK: - abrir el navegador del sistema

    /** Abre una URL en el navegador del sistema / la app correspondiente. */
    public final void openExternally(Uri uri) {
        try {
            // NEW_TASK lets the target app open in its own task; with no app to handle the URI a
            // short toast is shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(this, "No hay una app para abrir este enlace", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    // MARK: - biometría

    /** Muestra el splash y vuelve a pedir la autenticación biométrica. */
    public final void showSplashAndAuthenticate() {
        splashView.setVisibility(View.VISIBLE);
        // Retry and offline views are hidden so only the splash shows during the prompt.
        findViewById(R.id.btnRetry).setVisibility(View.GONE);
        findViewById(R.id.offlineMessage).setVisibility(View.GONE);
        BiometricAuth.authenticate(this, new PromptTarget(1, this));
    }

    // MARK: - reglas de navegación

    /** Solo admite https en el host propio (raíz y www). */
    public final boolean isAllowedUri(Uri uri) {
        String host = uri.getHost();
        // Relative or opaque URIs have no host or scheme and are rejected here.
        if (host == null || uri.getScheme() == null) return false;
        if (!"https".equals(uri.getScheme())) return false;
        return host.equals(appHost) || host.equals("www." + appHost);
    }
}
