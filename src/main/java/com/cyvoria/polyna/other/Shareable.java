/*
 * Platform sharing of an image stream or path, and opening social pages.
 */
package com.cyvoria.polyna.other;

import java.io.ByteArrayOutputStream;

public interface Shareable {
	void share(ByteArrayOutputStream stream,String fileName)throws Exception;
	void shareAPI19(String path);
	void openInstagram(String path);
	void openFacebookPage(String pagePath,String pageId);
}
