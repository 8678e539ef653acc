/*
 * Carries one deferred job chosen by kind, with owner and arg cast to the types that job needs; a
 * wrong pairing fails with ClassCastException when run.
 */
package dispatch;

import android.Manifest;
import android.webkit.PermissionRequest;

import app.bridge.ChromeClient;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalnonix.app.MainActivity;

import java.util.Arrays;

/**
 * kind 7 gets the FCM token on FirebaseMessaging's executor into a TaskCompletionSource; any
 * other kind answers a page's permission request for ChromeClient on the UI thread.
 */
public final class DeferredCall implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public DeferredCall(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (kind) {
            // blockingGetToken waits for the token, so this branch must run on a worker thread;
            // its result or exception settles the TaskCompletionSource, whose task then completes
            // for its listeners.
            case 7:
                TaskCompletionSource<String> source = (TaskCompletionSource<String>) arg;
                try {
                    source.setResult(((FirebaseMessaging) owner).blockingGetToken());
                } catch (Exception e) {
                    // Catching here keeps a failed fetch from escaping the executor and leaves the
                    // task failed rather than never finished.
                    source.setException(e);
                }
                return;
            default:
                PermissionRequest request = (PermissionRequest) arg;
                MainActivity activity = ((ChromeClient) owner).activity;
                // Only a microphone request is kept and asked to the user; anything else is denied.
                if (Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    // The request is parked on the activity so the permission result can later
                    // grant or deny it; RECORD_AUDIO is the runtime permission behind audio
                    // capture, and a request that also asks for other resources is kept whole.
                    activity.permissionRequest = request;
                    activity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                } else {
                    request.deny();
                }
        }
    }
}
