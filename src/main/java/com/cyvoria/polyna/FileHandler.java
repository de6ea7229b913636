/*
 * Android implementation of FileHandlable. It asks for storage or media permissions and reports
 * the outcome to a Callbackable. It also decodes image bytes and saves them as a PNG in the shared
 * image collection, asks the media scanner to index files, shows toasts and prepares Pictures
 * subdirectories. takeExternalStoragePermissions stores the callback, and AndroidLauncher later
 * calls onPermissionGranted or onPermissionDenied with the dialog result. So a permission request
 * must come before either callback method is invoked.
 */
package com.cyvoria.polyna;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvoria.polyna.other.Callbackable;
import com.cyvoria.polyna.other.FileHandlable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

public class FileHandler implements FileHandlable {

    /**
     * AndroidLauncher compares this request code in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE = 1001;
    private final AndroidLauncher androidLauncher;
    /**
     * Replaced on each permission request, so only the most recent caller is notified.
     */
    private Callbackable callbackable;

    FileHandler(AndroidLauncher androidLauncher){
        this.androidLauncher = androidLauncher;
    }

    @Override
    public void takeExternalStoragePermissions(Callbackable callbackable) {
        this.callbackable =callbackable;
        // On API 33 and above the read permission is READ_MEDIA_IMAGES, and older versions use
        // READ_EXTERNAL_STORAGE; the write permission is requested in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(androidLauncher,Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(androidLauncher,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // When both permissions are already held, the callback fires at once, on the
                // caller's thread, and no dialog is shown.
                onPermissionGranted();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(androidLauncher,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            if (ContextCompat.checkSelfPermission(androidLauncher,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(androidLauncher,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(androidLauncher,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onPermissionGranted() {
        callbackable.callbackOnExternalStoragePermissionGranted();
    }

    @Override
    public void onPermissionDenied(){
        callbackable.callbackOnExternalStoragePermissionDenied();
    }

    @Override
    public void saveToAlbum(ByteArrayOutputStream outputStream, String fileName) throws Exception{
        // Decodes the bytes into a Bitmap and re-encodes it as a PNG below, so the input can be
        // any format BitmapFactory can read.
        byte[] imageInByte = outputStream.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.length);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, so 12,345 ms becomes 12
        // s.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,System.currentTimeMillis());
        Uri url = null;
        // From Android Q the insert targets the external volume's image URI; older versions use
        // the legacy external content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            System.err.println("Android Q ......");
            url = androidLauncher.getContentResolver().insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
        } else {
            url = androidLauncher.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        OutputStream stream = androidLauncher.getContentResolver().openOutputStream(url);

        // finally closes the stream and requests the scan even if compress throws; the exception
        // still reaches the caller.
        try {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
            updateMedia(new String[]{url.getPath()});
        }
    }

    @Override
    public void updateMedia(String[] paths){

        // The scan runs asynchronously, and its completion listener does nothing, so callers get
        // no signal when indexing ends.
        MediaScannerConnection.scanFile(androidLauncher,
                paths,
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

    }

    @Override
    public void showMessage(String message){
        // A Toast has to be created on the UI thread, so the work is posted there; the message is
        // shown centred with the long duration.
        androidLauncher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(androidLauncher, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also creates missing parent folders, and the File is returned whatever that call
        // reports.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
