/*
 * Stand-in for Facebook's sign-in dialog (the Facebook class of Facebook's old Android SDK), with
 * no network. The run names beforehand the account that signs in at the dialog (setAccount); with
 * none named, the user cancels. The session is kept for the whole app, as the SDK stores it.
 */
package com.sylenia.signatureselfies;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

import org.json.JSONObject;

public class Facebook {

	static final long SESSION_SECONDS = 60L * 24 * 3600;

	/** The account that signs in at the dialog, as the run gives it. */
	static JSONObject sAccount;
	/** The signed-in account's profile and session; all null/0 when signed out. */
	static JSONObject sSignedIn;
	static String sAccessToken;
	static long sAccessExpires;

	String mAppId;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	/** The run names the account (its "me" profile) that signs in next; null: the user cancels. */
	public static void setAccount(JSONObject profile) {
		sAccount = profile;
	}

	/** The dialog answers later on the main thread, once the user is done with it. */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		// activity, permissions and activityCode are ignored: no dialog or single sign-on activity
		// starts, and the outcome rests only on sAccount.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sAccount == null) {
					listener.onCancel();
					return;
				}
				sSignedIn = sAccount;
				sAccessToken = UUID.randomUUID().toString();
				sAccessExpires = System.currentTimeMillis() + SESSION_SECONDS * 1000;
				Bundle values = new Bundle();
				values.putString("access_token", sAccessToken);
				values.putString("expires_in", String.valueOf(SESSION_SECONDS));
				listener.onComplete(values);
			}
		});
	}

	public void logout(Context context) throws MalformedURLException, IOException {
		// Only clears the static session, while the real logout also calls the server to expire
		// the token.
		sSignedIn = null;
		sAccessToken = null;
		sAccessExpires = 0;
	}

	public String getAccessToken() {
		return sAccessToken;
	}

	public long getAccessExpires() {
		return sAccessExpires;
	}
}
