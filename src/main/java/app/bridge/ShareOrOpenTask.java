package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalnonix.app.MainActivity;
import com.zalnonix.app.R;

public final class ShareOrOpenTask implements Runnable {
    public final int kind;
    public final JsBridge owner;
    public final Uri uri;

    public ShareOrOpenTask(JsBridge owner, Uri uri, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public final void run() {
        JsBridge jsBridge = this.owner;
        switch (kind) {
            case 0:
                // The read grant lets the receiving app open the content URI. Without it the target
                // cannot open the image.
                Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Context activity = jsBridge.activity;
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
                return;
            default:
                // openExternal queues only http and https URIs for this kind.
                jsBridge.activity.openExternally(uri);
                return;
        }
    }
}
