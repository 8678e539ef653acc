package registry;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's app registry: the apps registered by name, the default one by
 * FirebaseInitProvider at start.
 */
public final class AppRegistry {
    public static final String DEFAULT = "[DEFAULT]";
    public static final Object LOCK = new Object();
    /**
     * Holds bare contexts, whereas Firebase keeps app objects carrying their options.
     */
    public static final Map<String, Context> instances = new HashMap<>();

    /** The default app's context; throws while no app is registered. */
    public static Context appContext() {
        synchronized (LOCK) {
            Context context = instances.get(DEFAULT);
            if (context == null) throw new IllegalStateException("Default app is not registered");
            return context;
        }
    }
}
