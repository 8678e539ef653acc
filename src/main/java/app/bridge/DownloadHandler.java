package app.bridge;

import android.net.Uri;
import android.webkit.DownloadListener;

import com.zalnonix.app.MainActivity;

public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent,
                                      String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        // Only http and https downloads are handed to an external app. Other schemes, such as
        // data: or blob:, are dropped without notice.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            this.activity.openExternally(uri);
        }
    }
}
