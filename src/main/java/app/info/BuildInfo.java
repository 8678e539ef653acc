package app.info;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/** Versión instalada, fijada por RegalaApplication al arrancar. */
public final class BuildInfo {
    public static String versionName = "";
    public static long versionCode;

    /** Presents an InvocationHandler as the given interface. */
    @SuppressWarnings("unchecked")
    public static <T> T castTo(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(BuildInfo.class.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
