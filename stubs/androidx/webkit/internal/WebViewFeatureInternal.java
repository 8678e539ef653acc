package androidx.webkit.internal;

/**
 * Stand-in for androidx.webkit's internal feature ALGORITHMIC_DARKENING: isSupportedByWebView() says whether the
 * installed WebView supports it, which needs the WebView's support-library glue (WebkitToCompatConverter).
 */
public final class WebViewFeatureInternal {
    public static final WebViewFeatureInternal ALGORITHMIC_DARKENING = new WebViewFeatureInternal("ALGORITHMIC_DARKENING");

    public final String name;

    private WebViewFeatureInternal(String name) {
        this.name = name;
    }

    public boolean isSupportedByWebView() {
        // Checks only for a converter; androidx.webkit asks the WebView's feature list.
        return WebkitToCompatConverter.INSTANCE.impl != null;
    }
}
