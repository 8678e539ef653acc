package app.bridge;

import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.zalnonix.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Runs on its own thread, and all feedback is posted back with runOnUiThread. kind 0 saves the
 * image to the gallery. Any other kind writes a cache file and shares it.
 */
public final class SaveOrShareTask implements Runnable {
    public final int kind;
    public final JsBridge owner;
    public final String fileName;
    public final String base64Data;

    public SaveOrShareTask(JsBridge owner, String fileName, String base64Data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.fileName = fileName;
        this.base64Data = base64Data;
    }

    @Override
    public final void run() {
        String fileName = this.fileName;
        JsBridge jsBridge = this.owner;
        String str = this.base64Data;
        switch (kind) {
            case 0:
                // Saving: the first argument holds the image data, the second the name
                MainActivity activity = jsBridge.activity;
                try {
                    // Malformed input throws IllegalArgumentException, which the catch below turns
                    // into the failure toast.
                    byte[] imageBytes = Base64.decode(fileName, Base64.DEFAULT);
                    // A blank name becomes zalnonix.png. Otherwise every character other than a
                    // letter, digit, dot, underscore or hyphen becomes '_', so "mi foto/1.png"
                    // becomes "mi_foto_1.png" and no path separator can remain.
                    if (str == null || str.trim().isEmpty()) {
                        str = "zalnonix.png";
                    } else {
                        str = str.replaceAll("[^A-Za-z0-9._-]", "_");
                    }
                    // From API 29 on the image goes through MediaStore into Pictures/ZalnoNix.
                    // Older versions write to the app's external Pictures directory and ask the
                    // media scanner to index the file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, str);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ZalnoNix");
                        Uri imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        // insert returns null when the entry cannot be created. Throwing sends
                        // that case to the failure toast.
                        if (imageUri == null) {
                            throw new IOException("MediaStore null");
                        }
                        OutputStream outputStream = activity.getContentResolver().openOutputStream(imageUri);
                        try {
                            outputStream.write(imageBytes);
                        } catch (Throwable th) {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                            }
                            throw th;
                        }
                        outputStream.close();
                    } else {
                        File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        if (externalFilesDir == null) {
                            throw new IOException("sin almacenamiento");
                        }
                        // A file with the same name is overwritten.
                        File file = new File(externalFilesDir, str);
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            fileOutputStream.write(imageBytes);
                        }
                        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
                    }
                    activity.runOnUiThread(new ToastOrSettingsTask(jsBridge, 1));
                    return;
                } catch (Exception e) {
                    activity.runOnUiThread(new ToastOrSettingsTask(jsBridge, 2));
                    return;
                }
            default:
                MainActivity activity2 = jsBridge.activity;
                try {
                    File cacheDir = activity2.getCacheDir();
                    File sharedDir = new File(cacheDir, "compartidas");
                    if (!sharedDir.exists()) {
                        sharedDir.mkdirs();
                    }
                    if (fileName == null || fileName.trim().isEmpty()) {
                        fileName = "zalnonix.png";
                    } else {
                        fileName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                    }
                    // A later share with the same name overwrites the earlier file in the cache.
                    File sharedFile = new File(sharedDir, fileName);
                    try (FileOutputStream fileOutputStream = new FileOutputStream(sharedFile)) {
                        fileOutputStream.write(Base64.decode(str, Base64.DEFAULT));
                    }
                    // getUriForFile throws IllegalArgumentException when the provider does not
                    // cover this path, which ends in the failure toast.
                    Uri out = FileProvider.getUriForFile(activity2, activity2.getPackageName() + ".fileprovider", sharedFile);
                    activity2.runOnUiThread(new ShareOrOpenTask(jsBridge, out, 0));
                } catch (Exception e) {
                    activity2.runOnUiThread(new ToastOrSettingsTask(jsBridge, 0));
                }
        }
    }
}
