package androidx.webkit;

import androidx.webkit.internal.WebViewFeatureInternal;

/**
 * Stand-in for androidx.webkit's WebViewFeature, as no served version has algorithmic darkening:
 * a feature is supported when the installed WebView supports it.
 */
public final class WebViewFeature {
    public static boolean isFeatureSupported(String feature) {
        // Other features give false here, unlike androidx.webkit.
        return WebViewFeatureInternal.ALGORITHMIC_DARKENING.name.equals(feature)
                && WebViewFeatureInternal.ALGORITHMIC_DARKENING.isSupportedByWebView();
    }
}
