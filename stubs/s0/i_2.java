package s0;

/**
 * Stand-in for androidx.webkit's internal feature ALGORITHMIC_DARKENING: b() says whether the
 * installed WebView supports it, which needs the WebView's support-library glue (s0.j_2).
 */
public final class i_2 {
    public static final i_2 a = new i_2("ALGORITHMIC_DARKENING");

    public final String name;

    private i_2(String name) {
        this.name = name;
    }

    public boolean b() {
        return j_2.a.h_2 != null;
    }
}
