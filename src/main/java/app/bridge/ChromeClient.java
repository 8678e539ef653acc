package app.bridge;

import dispatch.DeferredCall;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalnonix.app.MainActivity;
import com.zalnonix.app.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class ChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public ChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        // The request is handled later on the UI thread.
        this.activity.runOnUiThread(new DeferredCall(this, 9, permissionRequest));
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        this.activity.progressBar.setProgress(newProgress);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                           FileChooserParams fileChooserParams) {
        ValueCallback<Uri[]> previousCallback = activity.filePathCallback;
        // A chooser still waiting is answered with null first, so that earlier file input is not
        // left pending.
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        activity.filePathCallback = valueCallback;
        Intent intent = fileChooserParams.createIntent();
        ArrayList<Intent> initialIntents = new ArrayList<>();
        boolean imageAccepted = false;
        for (String acceptType : fileChooserParams.getAcceptTypes()) {
            if (acceptType == null || acceptType.isEmpty() || acceptType.startsWith("image") || acceptType.equals("*/*")) {
                imageAccepted = true;
            }
        }
        // Offer the camera as an extra source when images may be picked
        if (imageAccepted || fileChooserParams.getAcceptTypes().length == 0) {
            try {
                File cameraDir = new File(activity.getCacheDir(), "camara");
                if (!cameraDir.exists()) {
                    cameraDir.mkdirs();
                }
                // createTempFile adds a unique part to the name, so repeated captures never
                // overwrite each other.
                activity.cameraFile = File.createTempFile("foto_", ".jpg", cameraDir);
                // The camera receives a content URI. Its authority must equal the package name
                // plus ".fileprovider".
                activity.cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", activity.cameraFile);
                // The camera app gets both read and write access to the URI.
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraUri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The camera is offered only when some app can handle the capture intent.
                if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    initialIntents.add(captureIntent);
                }
            } catch (IOException e) {
                Log.w("ZalnoNix", "sin archivo de cámara: " + e.getMessage());
            }
        }
        Intent chooser = Intent.createChooser(intent, activity.getString(R.string.choose_file));
        if (!initialIntents.isEmpty()) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray(new Intent[0]));
        }
        try {
            activity.fileChooserLauncher.launch(chooser);
        } catch (ActivityNotFoundException e) {
            activity.filePathCallback.onReceiveValue(null);
            activity.filePathCallback = null;
            Toast.makeText(activity, "No se pudo abrir el selector de archivos", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
