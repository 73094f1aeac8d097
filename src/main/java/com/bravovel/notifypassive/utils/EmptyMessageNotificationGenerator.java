/*
 * Builds and posts one auto-cancelling notification. Its title is the host app's label, its text
 * is the given message, and the bitmap, when present, becomes its large icon.
 */
package com.bravovel.notifypassive.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * A notification with a message, and an image when there is one.
 */
public class EmptyMessageNotificationGenerator {

	private Context mContext;
	private String mMessage;
	private Bitmap mImage;

	public EmptyMessageNotificationGenerator(Context context, String message, Bitmap image) {
		mContext = context;
		mMessage = message;
		mImage = image;
	}

	public void displayNotification() {
		// setAutoCancel removes the notification when the user taps it.
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()))
				.setContentText(mMessage)
				.setAutoCancel(true);
		// Without an image, only the small system chat icon is shown.
		if (mImage != null) {
			builder.setLargeIcon(mImage);
		}
		// The same message replaces its earlier notification.
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(mMessage.hashCode(), builder.build());
	}
}
