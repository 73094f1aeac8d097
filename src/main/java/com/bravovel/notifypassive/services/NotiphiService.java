/*
 * Dispatches on the intent's action. A check-in action carries the cluster's server id as an
 * extra, and a sync action hands off to NotiphiSession.startClusterSyncNow. An intent with no
 * action is read as a geofence event whose triggering geofences name the clusters entered. Each
 * check-in sends a signed GET with device id, app token, server id and a seconds timestamp. A
 * non-null body goes to NotiphiUtility.reactForclusterEnterResponse, which shows the promo.
 * IntentService handles intents one at a time off the main thread, so the blocking request is
 * allowed here.
 */
package com.bravovel.notifypassive.services;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bravovel.notifypassive.NotiphiSession;
import com.bravovel.notifypassive.utils.DiskImageCache;
import com.bravovel.notifypassive.utils.HashUtil;
import com.bravovel.notifypassive.utils.NotiphiUtility;

import java.util.HashMap;
import java.util.List;

/**
 * Checks in with the server when a cluster is entered (told by a push, or by a geofence entry
 * through the geofence PendingIntent, which has no action) and shows the cluster's promo; starts
 * a cluster sync when a push asks for it.
 */
public class NotiphiService extends IntentService {

	private static final String TAG = "NotiphiService";
	private static final String INFORM_ENTER_CLUSTER = "com.bravovel.notifypassive.INFORM_ENTER_CLUSTER";
	private static final String INITIATE_CLUSTER_SYNC = "com.bravovel.notifypassive.INITIATE_CLUSTER_SYNC";
	private static final String CHECKIN_LOCATION = "https://www.sync-service.example/apiv1.9/cluster-checkin/";

	public NotiphiService() {
		super("NotiphiService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (INFORM_ENTER_CLUSTER.equals(action)) {
			// A missing server_id extra falls back to 0, and that id is still checked in.
			informEnterCluster(intent.getIntExtra("server_id", 0));
		} else if (INITIATE_CLUSTER_SYNC.equals(action)) {
			NotiphiSession.startClusterSyncNow(this);
		} else if (action == null) {
			List<Geofence> enteredGeofences = LocationClient.getTriggeringGeofences(intent);
			// getTriggeringGeofences gives null for an intent that is not a geofence event; such
			// an intent is ignored.
			if (enteredGeofences != null) {
				for (Geofence geofence : enteredGeofences) {
					// Geofence request ids are the clusters' server ids.
					informEnterCluster(Integer.parseInt(geofence.getRequestId()));
				}
			}
		}
	}

	/**
	 * Checks in with the server for the cluster, signed like the cluster sync; the answer is
	 * the cluster's promo.
	 */
	private void informEnterCluster(int serverId) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uuid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		paramMap.put("apptoken", getString(getResources().getIdentifier("notiphi_app_token", "string", getPackageName())));
		paramMap.put("server_id", Integer.toString(serverId));
		// Seconds since the epoch, so 12,345 ms becomes 12. The value is signed with the other
		// fields, which ties the hash to this request.
		paramMap.put("ts", Long.toString(System.currentTimeMillis() / 1000));
		RequestParams params = new RequestParams(paramMap);
		params.put("hash", HashUtil.generateHash(this, paramMap).replace("\n", ""));

		// A failed request is only logged; a null result skips the promo below.
		String promo = new SyncHttpClient() {
			@Override
			public String onRequestFailed(Throwable error, String content) {
				Log.d(TAG, "Cluster check-in failed with exception " + error);
				return null;
			}
		}.get(CHECKIN_LOCATION, params);
		if (promo != null) {
			NotiphiUtility.reactForclusterEnterResponse(promo, new DiskImageCache(this), this);
		}
	}
}
