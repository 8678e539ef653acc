package androidx.lifecycle;

/** Holds what a biometric prompt reports to: g is the kind (1 MainActivity, else JsBridge), h_2 the object. */
public final class D_2 {
    public final int g;
    public final Object h_2;

    public D_2(int g, Object h_2) {
        this.g = g;
        this.h_2 = h_2;
    }
}
