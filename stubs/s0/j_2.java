package s0;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * Stand-in for androidx.webkit's glue to the WebView APK: h_2 is the APK's converter. The WebView
 * here offers no support-library feature, so it has none.
 */
public final class j_2 {
    public static final j_2 a = new j_2();

    public final WebkitToCompatConverterBoundaryInterface h_2 = null;
}
