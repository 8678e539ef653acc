package androidx.webkit.internal;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * Stand-in for androidx.webkit's glue to the WebView APK: impl is the APK's converter. The WebView
 * here offers no support-library feature, so it has none.
 */
public final class WebkitToCompatConverter {
    public static final WebkitToCompatConverter INSTANCE = new WebkitToCompatConverter();

    /**
     * Always null here; androidx.webkit holds the WebView's converter.
     */
    public final WebkitToCompatConverterBoundaryInterface impl = null;
}
