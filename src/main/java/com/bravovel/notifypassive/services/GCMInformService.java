/*
 * Posts the device's GCM registration id to the server from an IntentService worker thread,
 * together with the ANDROID_ID as uuid and the host app's notiphi_app_token string resource. The
 * three fields are signed with HashUtil. The signature is then added as hash, which is itself not
 * part of what is signed.
 */
package com.bravovel.notifypassive.services;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bravovel.notifypassive.utils.HashUtil;

import java.util.HashMap;

/**
 * Sends the GCM registration id (extra gcm_id) to the server, signed like the cluster sync.
 */
public class GCMInformService extends IntentService {

	private static final String TAG = "GCMInformService";
	private static final String REGISTER_LOCATION = "https://www.sync-service.example/apiv1.9/register-gcm/";

	public GCMInformService() {
		super("GCMInformService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("gcm_id", intent.getStringExtra("gcm_id"));
		paramMap.put("uuid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		// The token is looked up by name at run time, so the host app must define a
		// notiphi_app_token string. getIdentifier returns 0 when it is missing, and getString then
		// throws.
		paramMap.put("apptoken", getString(getResources().getIdentifier("notiphi_app_token", "string", getPackageName())));
		RequestParams params = new RequestParams(paramMap);
		// Base64 DEFAULT output ends with a newline, which is stripped so it is not sent inside
		// the parameter.
		params.put("hash", HashUtil.generateHash(this, paramMap).replace("\n", ""));

		// The request runs on this worker thread; a failure is only logged, and nothing is
		// retried.
		new SyncHttpClient() {
			@Override
			public String onRequestFailed(Throwable error, String content) {
				Log.d(TAG, "GCM id could not be sent: " + error);
				return null;
			}
		}.post(REGISTER_LOCATION, params);
	}
}
