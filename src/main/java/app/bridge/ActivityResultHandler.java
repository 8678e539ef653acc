package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.zalnonix.app.MainActivity;
import com.zalnonix.app.RegalaMessagingService;

import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * mode picks how the result is read: 2 is a file chooser result, 3 a microphone permission for the
 * page, and any other value a notification permission. As SwipeRefreshLayout's listeners, mode 0
 * reloads the page and mode 1 says whether the page can still scroll up.
 */
public final class ActivityResultHandler implements SwipeRefreshLayout.OnChildScrollUpCallback,
        SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback {
    public final int mode;
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.webView.reload();
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return activity.webView.getScrollY() > 0;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (mode) {
            case 2:
                ActivityResult activityResult = (ActivityResult) result;
                if (activity.filePathCallback != null) {
                    Intent data = activityResult.getData();
                    Uri[] results = null;
                    // Only RESULT_OK yields files. A cancelled chooser answers null.
                    if (activityResult.getResultCode() == Activity.RESULT_OK) {
                        results = WebChromeClient.FileChooserParams.parseResult(activityResult.getResultCode(), data);
                        // When the picker returns no data but the camera wrote a non-empty temp
                        // file, the photo's content URI is used. An empty file means nothing was
                        // captured.
                        if (results == null && activity.cameraFile != null && activity.cameraFile.length() > 0) {
                            results = new Uri[]{activity.cameraUri};
                        }
                    }
                    // The WebView callback is answered once, then all camera state is cleared so
                    // the next chooser starts fresh.
                    activity.filePathCallback.onReceiveValue(results);
                    activity.filePathCallback = null;
                    activity.cameraFile = null;
                    activity.cameraUri = null;
                }
                return;
            case 3:
                Boolean granted = (Boolean) result;
                if (activity.permissionRequest != null) {
                    if (granted) {
                        // Only audio capture is granted, whatever resources the page asked for.
                        activity.permissionRequest.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                    } else {
                        activity.permissionRequest.deny();
                    }
                    // Cleared so the same request is not answered twice.
                    activity.permissionRequest = null;
                }
                return;
            default:
                Boolean isGranted = (Boolean) result;
                if (isGranted) {
                    RegalaMessagingService.fetchFcmToken(activity);
                }
                return;
        }
    }
}
