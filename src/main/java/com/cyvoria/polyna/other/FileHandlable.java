/*
 * Platform file services: saving an image stream to an album, refreshing media, showing messages,
 * and requesting storage permission with a Callbackable result.
 */
package com.cyvoria.polyna.other;

import java.io.ByteArrayOutputStream;
import java.io.File;

public interface FileHandlable {
	void saveToAlbum(ByteArrayOutputStream image,String fileName)throws Exception;
	File getAlbumStorageDir(String albumName);
	void updateMedia(String[] paths);
	void showMessage(String message);
	void takeExternalStoragePermissions(Callbackable callback);
	void onPermissionGranted();
	void onPermissionDenied();
}
