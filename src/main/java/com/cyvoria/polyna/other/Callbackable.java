/*
 * Platform callbacks reporting whether external storage permission was granted.
 */
package com.cyvoria.polyna.other;

public interface Callbackable {
	void callbackOnExternalStoragePermissionDenied();
	void callbackOnExternalStoragePermissionGranted();
}
