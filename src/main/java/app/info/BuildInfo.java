/*
 * Until startup sets them, the name is empty and the code zero.
 */
package app.info;

/** Versión instalada, fijada por RegalaApplication al arrancar. */
public final class BuildInfo {
    public static String versionName = "";
    public static long versionCode;
}
