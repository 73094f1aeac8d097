/*
 * Maps each image URL to a file in the notiphi_images folder under the cache directory. The file
 * name is the whole URL, URL-encoded, so slashes and other characters form one valid name. put
 * overwrites any earlier file for the URL, and getBitmap decodes the file.
 */
package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Promo images kept as files in the app's cache folder, one file per image URL.
 */
public class DiskImageCache {

	private File mFolder;

	public DiskImageCache(Context context) {
		mFolder = new File(context.getCacheDir(), "notiphi_images");
		// mkdirs returns false when the folder already exists. The result is ignored, so a real
		// failure surfaces later, when put cannot open its file.
		mFolder.mkdirs();
	}

	/**
	 * The image kept for this URL, or null when it is not kept.
	 */
	public Bitmap getBitmap(String url) {
		File file = fileFor(url);
		// decodeFile also returns null for a file that is not a decodable image, so a corrupt file
		// looks the same as a missing one.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void put(String url, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(fileFor(url));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private File fileFor(String url) {
		try {
			return new File(mFolder, URLEncoder.encode(url, "UTF-8"));
		} catch (IOException e) {
			// UTF-8 is always present.
			throw new RuntimeException(e);
		}
	}
}
