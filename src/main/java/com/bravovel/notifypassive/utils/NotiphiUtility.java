/*
 * Shared helpers for the SDK: the host app's GCM sender id, its preferences file, a connectivity
 * check, a private file of offline cluster-sync lines, and the reaction to a cluster-entry
 * response. That reaction parses the promo JSON, then takes the image from the DiskImageCache, or
 * downloads it and stores it there first. It then posts the notification, so an image URL is
 * fetched over the network only until one download succeeds.
 */
package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiphiUtility {

	private static final String TAG = "NotiphiUtility";
	private static final String CLUSTER_SYNC_DATA_FILE = "cluster_sync_data";

	/**
	 * The host app's GCM sender id, set by the host app's developer.
	 */
	public static String getClientsGCMSenderId() {
		return "YOUR_APP_GCM_SENDER_ID";
	}

	/**
	 * One private preferences file, user_customization, holds the user's choices.
	 */
	public static SharedPreferences getUserCustomizationSharedPrefrences(Context context) {
		return context.getSharedPreferences("user_customization", Context.MODE_PRIVATE);
	}

	public static boolean isInternetAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which counts as offline, as does
		// a network that is not yet connected.
		return info != null && info.isConnected();
	}

	/**
	 * Keeps the request lines of cluster syncs made offline in a private file; append adds the
	 * line to those kept, otherwise it replaces them.
	 */
	public static void handleClusterSyncData(String data, boolean append, Context context) {
		try {
			// MODE_PRIVATE creates or truncates the file, while MODE_APPEND keeps it and writes at
			// its end. Data is written as given, so each line must carry its own line break.
			FileOutputStream out = context.openFileOutput(CLUSTER_SYNC_DATA_FILE, append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write is only logged, so the data of this call is lost.
			Log.e(TAG, "Cluster sync data could not be kept: " + e);
		}
	}

	/**
	 * Shows the promo's message as a notification, with the promo's image (key "image", a URL)
	 * from the cache, fetched and cached first when it is not kept yet.
	 */
	public static void reactForclusterEnterResponse(String promoJson, DiskImageCache cache, Context context) {
		try {
			JSONObject promo = new JSONObject(promoJson);
			String message = promo.getString("message");
			// The fallback null is returned only when the key is absent; the promo is then shown
			// without an image.
			String imageUrl = promo.optString("image", null);
			Bitmap image = null;
			if (imageUrl != null) {
				image = cache.getBitmap(imageUrl);
				if (image == null) {
					try {
						// The bytes are cached before decoding and the bitmap is read back from
						// the file, so the next promo with this URL skips the download. A failed
						// download or write leaves image null, and the message is still shown.
						cache.put(imageUrl, download(imageUrl));
						image = cache.getBitmap(imageUrl);
					} catch (IOException e) {
						Log.d(TAG, "Promo image could not be fetched: " + e);
					}
				}
			}
			new EmptyMessageNotificationGenerator(context, message, image).displayNotification();
		} catch (JSONException e) {
			Log.e(TAG, "Malformed promo: " + e);
		}
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status but 200 throws, redirects included, so nothing is cached for it.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop; each chunk is at most
			// 8192 bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Runs on both the success path and the error path.
			connection.disconnect();
		}
	}
}
