package org.chromium.support_lib_boundary.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/** Stand-in for the WebView support-library boundary's reflection helper (algorithmic darkening only). */
public final class BoundaryInterfaceReflectionUtil {
    /** Presents an InvocationHandler as the given interface. */
    @SuppressWarnings("unchecked")
    public static <T> T castToSuppLibClass(Class<T> type, InvocationHandler handler) {
        // A null handler throws here, whereas the library's helper returns null.
        return (T) Proxy.newProxyInstance(BoundaryInterfaceReflectionUtil.class.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
