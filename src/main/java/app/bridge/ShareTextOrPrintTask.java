package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintManager;

import com.zalnonix.app.MainActivity;
import com.zalnonix.app.R;

public final class ShareTextOrPrintTask implements Runnable {
    public final int kind;
    public final JsBridge owner;
    public final String text;

    public ShareTextOrPrintTask(JsBridge owner, String text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        JsBridge jsBridge = this.owner;
        switch (kind) {
            case 0:
                // shareText queues this only for non-null text.
                Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                Context activity = jsBridge.activity;
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
                return;
            default:
                MainActivity mainActivity = jsBridge.activity;
                PrintManager printManager = (PrintManager) mainActivity.getSystemService(Context.PRINT_SERVICE);
                String jobName = text;
                // An empty or null name falls back to "Regala QR". The same string names both the
                // print job and the document.
                if (jobName == null || jobName.isEmpty()) {
                    jobName = "Regala QR";
                }
                // Without a print service nothing happens, and the page gets no signal.
                if (printManager != null) {
                    // Prints the WebView's current page. The string is used only as the job name.
                    printManager.print(jobName, mainActivity.webView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
                    return;
                }
                return;
        }
    }
}
