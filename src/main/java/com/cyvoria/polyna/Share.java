/*
 * Stores an encoded image in the device's shared images collection and hands it to the system
 * share chooser, and opens social pages in their apps or a browser. share decodes the bytes to a
 * Bitmap, deletes an image already stored under the same display name, inserts a new row, writes
 * the bitmap into it as PNG, requests a media scan and then starts an ACTION_SEND chooser for the
 * new content URI. shareAPI19 skips the media store and shares a file URI for the given path. All
 * methods reach the platform through the AndroidLauncher given to the constructor.
 */
package com.cyvoria.polyna;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.cyvoria.polyna.other.Shareable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

public class Share implements Shareable {
    /**
     * Used as the Context for the content resolver, package manager, media scanner and every
     * startActivity call.
     */
    private final AndroidLauncher androidLauncher;

    Share(AndroidLauncher androidLauncher) {
        this.androidLauncher = androidLauncher;
    }

    /**
     * The bytes must be in a format BitmapFactory can decode; whatever that format is, the stored
     * copy is re-encoded as PNG. Exceptions from the insert, the output stream or compression
     * propagate, and the chooser is then not shown.
     */
    @Override
    public void share(ByteArrayOutputStream byteArrayOutputStream, String fileName) throws Exception {

        byte[] bytes = byteArrayOutputStream.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Uri uri;
        // API 29 and later name the external volume explicitly, and earlier levels use the fixed
        // external images URI; the chosen URI serves both the query and the insert.
        if (Build.VERSION.SDK_INT >= 29) {
            System.err.println("Android Q ......");
            uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // 检查文件是否已经存在，存在则删除
        String[] projection = {BaseColumns._ID};
        // Matches on display name only, so an image saved earlier under the same name is
        // removed before the insert, leaving one entry per name. Only the first match is deleted.
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        String[] selectionArgs = {fileName};
        Cursor cursor = androidLauncher.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        try {
            if (cursor.getCount() > 0) { // 如果已经存在相同文件则删除
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(BaseColumns._ID);
                    int id = cursor.getInt(columnIndex);
                    Uri deleteUri = ContentUris.withAppendedId(uri, id);
                    androidLauncher.getContentResolver().delete(deleteUri, null, null);
                }
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        // 添加图片到相册
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, which is why only the first is
        // divided by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // 保存图片
        uri = androidLauncher.getContentResolver().insert(uri, values);
        // From here uri is the new row's URI returned by the insert, so the stream, the scan and
        // the share intent all point at the new image.
        OutputStream outputStream = androidLauncher.getContentResolver().openOutputStream(uri);
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } finally {
            outputStream.close();
            // Inside finally, so the stream is closed and the scan requested even if compression
            // throws; that exception still propagates afterwards and skips the chooser.
            updateMedia(new String[]{uri.getPath()});
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        androidLauncher.startActivity(Intent.createChooser(shareIntent, "Share images..."));
    }

    @Override
    public void shareAPI19(String path) {
        File screenshot = new File(path);
        Uri uri = Uri.fromFile(screenshot);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        androidLauncher.startActivity(Intent.createChooser(shareIntent, "Share images..."));
    }

    /**
     * Null MIME types let the scanner infer each type from the path, and the empty listener means
     * the method returns without waiting for the scan.
     */
    public void updateMedia(String[] paths) {
        MediaScannerConnection.scanFile(androidLauncher, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    @Override
    public void openInstagram(String path) {
        Uri uri;
        Intent intent;
        // Restricting the intent to the app's package makes startActivity throw
        // ActivityNotFoundException when that app is missing, and the catch then opens the public
        // profile URL instead.
        try {
            uri = Uri.parse("http://instagram.com/_u/" + path);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.instagram.android");
            androidLauncher.startActivity(intent);
        } catch (Exception e) {
            androidLauncher.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + path)));
        }
    }

    @Override
    public void openFacebookPage(String pagePath, String pageId) {
        Uri uri;
        Intent intent;
        // pageId is for the app link and pagePath, the page name, for the web fallback.
        try {
            uri = Uri.parse("fb://page/" + pageId);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.facebook.katana");
            androidLauncher.startActivity(intent);
        } catch (Exception e) {
            androidLauncher.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pagePath)));
        }
    }

    public String getFacebookPageURL(String pagePath, String pageId) {
        String url = "https://www.facebook.com/" + pagePath;
        PackageManager packageManager = androidLauncher.getPackageManager();
        try {
            if (packageManager.getApplicationInfo("com.facebook.katana", 0).enabled) {
                url = "fb://page/" + pageId;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return url;
    }

}
