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
                // Flag 1 grants the receiving app read access to the content URI. Without it the
                // target cannot open the image.
                Intent intent = new Intent("android.intent.action.SEND").setType("image/png").putExtra("android.intent.extra.STREAM", uri).addFlags(1);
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
