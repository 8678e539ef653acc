/*
 * Completes a token fetch: on success with a non-null token it hands the value to
 * RegalaMessagingService to store and pass on.
 */
package callbacks;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalnonix.app.RegalaMessagingService;

/** Receives the fetched FCM token on the main thread and saves it. */
public final class ContextCallback implements OnCompleteListener<String> {
    public final int kind;
    public final Context context;

    public ContextCallback(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onComplete(Task<String> task) {
        // Failed fetches and a null result are dropped here, with no retry and no log.
        if (task.isSuccessful() && task.getResult() != null) {
            RegalaMessagingService.saveTokenAndNotify(context, task.getResult());
        }
    }
}
