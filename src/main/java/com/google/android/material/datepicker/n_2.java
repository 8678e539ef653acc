/*
 * Has one method, which throws UnsupportedOperationException on every call.
 */
package com.google.android.material.datepicker;

/** Date picker action whose only call never returns normally; its caller throws after it. */
public final class n_2 {
    public void N() {
        throw new UnsupportedOperationException("Date picker is not available");
    }
}
