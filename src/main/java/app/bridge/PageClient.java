package app.bridge;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalnonix.app.MainActivity;
import com.zalnonix.app.R;

public final class PageClient extends WebViewClient {
    public final MainActivity activity;

    public PageClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        // Keeps the latest URL so a retry reloads the page the user was on.
        this.activity.pendingUrl = url;
    }

    @Override
    public final void onPageCommitVisible(WebView webView, String url) {
        // The splash hides once the new page is first drawn, before loading finishes.
        this.activity.splashView.setVisibility(View.GONE);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.refreshLayout.setRefreshing(false);
        // Cookies are written to storage after every load, so sessions survive the process being
        // killed.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        activity.pendingUrl = url;
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // Failed subresources are ignored. Only a main-frame failure shows the error screen.
        if (request.isForMainFrame()) {
            activity.refreshLayout.setRefreshing(false);
            activity.progressBar.setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.error_message)).setText(R.string.error_load);
            activity.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.error_screen).setVisibility(View.VISIBLE);
            activity.splashView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Allowed URIs load inside the WebView; returning false lets it proceed.
        if (activity.isAllowedUri(uri)) {
            return false;
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme();
        // Only these schemes are passed to other apps and every other scheme is dropped. Returning
        // true in both cases stops the WebView from loading the URI itself.
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("mailto") || scheme.equals("tel") || scheme.equals("whatsapp") || scheme.equals("sms")) {
            activity.openExternally(uri);
        }
        return true;
    }
}
