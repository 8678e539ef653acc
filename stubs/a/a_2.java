package a;

import s0.i_2;

/**
 * Stand-in for androidx.webkit's WebViewFeature, as no served version has algorithmic darkening:
 * a feature is supported when the installed WebView supports it.
 */
public final class a_2 {
    public static boolean M(String feature) {
        return i_2.a.name.equals(feature) && i_2.a.b();
    }
}
