package com.bravovel.notifypassive;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bravovel.notifypassive.database.NotifyPassiveStore;
import com.bravovel.notifypassive.utils.Cluster;
import com.bravovel.notifypassive.utils.HashUtil;
import com.bravovel.notifypassive.utils.NotiphiUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cluster sync functionality is encapsulated in this class
 * with idea of Singleton. All cluster sync related  functionality
 * is done in this class.
 */

public class NewApiClusterSyncer {
	private static final String TAG = "NewApiClusterSyncer";
	private  SyncHttpClient mClusterSyncHttpClient;
	private  Context mContext;
	private LocationClient mLocationClient;
	private  String mAppToken;
	private  String mUUID;
	private  NotifyPassiveStore mNotifyStore;
	private static NewApiClusterSyncer clusterSyncInstance;

	private NewApiClusterSyncer(){}
	

	/**
	 * This method ensures singleton behavior of this class
	 * 
	 * @param context is context of calling class
	 * @param locationClient is LocationClient client object
	 * @param locationRequest is LocationRequest object
	 * @param latitude is latitude
	 * @param longitude is longitude
	 * @param fromWhere tells where the sync was started from
	 */
	protected static void clusterSyncSingleton(Context context, LocationClient locationClient, LocationRequest locationRequest,double latitude, double longitude,int fromWhere) {
		// Only the first call's context and location client are kept. Later calls reuse that
		// instance and pass only new coordinates and origin.
		if (clusterSyncInstance == null) {
			clusterSyncInstance = new NewApiClusterSyncer(context,locationClient, locationRequest);
		}
		clusterSyncInstance.startClusterSync(latitude, longitude, fromWhere);
	}
	
	private NewApiClusterSyncer(Context context, LocationClient locationClient, LocationRequest locationRequest){
		mContext = context;
		mLocationClient = locationClient;
		// The token is resolved by the resource name notiphi_app_token. If the host app lacks that
		// string, getIdentifier returns 0 and getString throws.
		mAppToken = mContext.getResources().getString(mContext.getResources().getIdentifier("notiphi_app_token", "string", mContext.getPackageName()));
		mUUID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * This function creates the HTTP-request for cluster sync.
	 * 
	 * It will start cluster sync with server and gets all the cluster
	 * information. Without internet the request data is handed over
	 * to NotiphiUtility instead.
	 */
	private void startClusterSync(double latitude,double longitude,int from) {
		// A user-triggered sync skips the interval check once. The flag is reset on every run, so
		// only that sync is affected.
		if(!NotiphiSession.userTapped){
			clusterSyncTimeChangerCheck();
		}
		NotiphiSession.userTapped = false;
		
		mNotifyStore = new NotifyPassiveStore(mContext);
		mNotifyStore.open();
		// This stays empty if the store query throws.
		String latestTimestamp = "";
		try {
			latestTimestamp = mNotifyStore.getLatestClusterTimestamp();
		} catch (SQLException sqle) {
			// Do nothing.
		}
		mNotifyStore.close();


		RequestParams clusterSyncParams = new RequestParams("ts",latestTimestamp);
		// paramMap mirrors every request parameter except hash, and the hash is computed from it.
		// A parameter added to one must also be added to the other.
		HashMap<String, String> paramMap = new HashMap<String, String>();

		// Mandatory request-parameters are added during each
		// cluster sync request launch

		clusterSyncParams.put("uuid", mUUID);
		paramMap.put("uuid", mUUID);

		clusterSyncParams.put("apptoken", mAppToken);
		paramMap.put("apptoken", mAppToken);

		clusterSyncParams.put("from", Integer.toString(from));
		paramMap.put("from",Integer.toString(from));

		clusterSyncParams.put("lat", Double.toString(latitude));
		paramMap.put("lat", Double.toString(latitude));

		clusterSyncParams.put("lon", Double.toString(longitude));
		paramMap.put("lon", Double.toString(longitude));

		// The time is sent in whole seconds, e.g. 5999 ms becomes "5".
		String requestTime = Long.toString(System.currentTimeMillis() / 1000);

		clusterSyncParams.put("ts", requestTime);
		paramMap.put("ts", requestTime);

		SharedPreferences pref = mContext.getSharedPreferences("activity_pref", Context.MODE_PRIVATE);
		// With nothing recorded, the defaults are activity "first_time", confidence 100 and the
		// current time as activity time.
		String userActivity = pref.getString("act", "first_time");
		clusterSyncParams.put("act", userActivity);
		paramMap.put("act", userActivity);

		String activityConfidence = Integer.toString(pref.getInt("con", 100));
		clusterSyncParams.put("con", activityConfidence);
		paramMap.put("con", activityConfidence);

		// The activity time is stored in milliseconds and sent in seconds.
		String activityTimeStamp = Long.toString(pref.getLong("acts", System.currentTimeMillis())/1000);
		clusterSyncParams.put("ats", activityTimeStamp);
		paramMap.put("ats", activityTimeStamp);

		// The hash is built only after paramMap is complete, so it covers exactly the parameters
		// above.
		String hash = HashUtil.generateHash(mContext,paramMap);
		hash = hash.replace("\n", "");
		clusterSyncParams.put("hash", hash);

		mClusterSyncHttpClient = new SyncHttpClient() {
			@Override
			public String onRequestFailed(Throwable error,
					String content) {
				Log.d(TAG, "Cluster sync failed with exception "+error);
				// handleClusterSyncResponse does nothing with a null response.
				return null;
			}

		};
		if(!NotiphiUtility.isInternetAvailable(mContext)){

			// Offline, the same values go out as one comma-separated line without a hash, in this
			// order: uuid, apptoken, from, lat, lon, ts, act, con, ats.
			String data = mUUID+","+mAppToken+","+Integer.toString(from)+","+Double.toString(latitude)+","+Double.toString(longitude)+","+requestTime+","+userActivity+","+activityConfidence+","+activityTimeStamp+"\n";
			NotiphiUtility.handleClusterSyncData(data, true, mContext);

		}else{
			String syncLocation = "https://www.sync-service.example/apiv1.9/sync-cluster/";
			// SyncHttpClient blocks the calling thread until the response arrives.
			String result = mClusterSyncHttpClient.get(syncLocation, clusterSyncParams);

			handleClusterSyncResponse(result);
		}

	}

	/**
	 * This function parses cluster information contained in input-parameter
	 * and stores each cluster information into separated cluster object 
	 */
	private  void handleClusterSyncResponse(String response){

		if (response != null) {
			Cluster[] oldClusters;
			Cluster[] newClusters;
			try {
				JSONObject clustersJSON = new JSONObject(response);
				// A count below 1 leaves the stored clusters and the registered geofences
				// unchanged.
				if (clustersJSON.getInt("count") < 1) {
					// Do nothing
					return;
				} else {
					JSONArray clusterArray = clustersJSON.getJSONArray("cluster_list");
					newClusters = new Cluster[clusterArray.length()];
					for (int i = 0; i < clusterArray.length(); i++) {
						JSONObject singleClusterJSON = clusterArray.getJSONObject(i);

						// We have the latitude, longitude, id and radius
						newClusters[i] = new Cluster(singleClusterJSON.getDouble("latitude"),
								singleClusterJSON.getDouble("longitude"),
								singleClusterJSON.getInt("radius"),
								singleClusterJSON.getInt("id"),
								singleClusterJSON.getString("ts"));
					}
				}
				if (newClusters == null) {
					// Do nothing.
				} else {
					mNotifyStore.open();
					try {
						// Old geofence ids are read from the table before it is truncated.
						// Reordering these steps would lose the ids needed to deregister them.
						oldClusters = mNotifyStore.getAllCluster();
						if (oldClusters.length > 0) {
							//This function is called if there is already cluster available in cluster-table
							new NewApiClusterDeregisterer(oldClusters,mLocationClient);
						}
						mNotifyStore.truncateClusterTable();
						mNotifyStore.storeClusters(newClusters);
						mNotifyStore.close();
						// New geofences are registered only after the new clusters are stored. Any
						// exception in this block skips registration.
						new NewApiClusterRegisterer(mContext,newClusters,mLocationClient);
					} catch (Exception e) {
						//Do not disturb the system
					}
				} 
			} catch (JSONException e) {
				// do nothing.
			}

		}
	}
	private void clusterSyncTimeChangerCheck(){
		Log.d(TAG, "clusterSyncTimeChangerCheck");
		//csc is cluster sync check
		SharedPreferences flagPref = mContext.getSharedPreferences("flags", Context.MODE_PRIVATE);
		boolean csc = flagPref.getBoolean("csc", true);
		if(csc){
			SharedPreferences pref = mContext.getSharedPreferences("activity_pref", Context.MODE_PRIVATE);
			// Math.abs covers a stored time in the future. With no still_time stored, the
			// difference is about 0 and nothing changes.
			long diff = Math.abs(pref.getLong("still_time", System.currentTimeMillis()) - System.currentTimeMillis());
			Log.d(TAG, "Time difference = "+diff);
			if(diff>=DateUtils.HOUR_IN_MILLIS){
				Log.d(TAG, "clusterSyncTimeChangerCheck inside if condition ");
				NotiphiSession.init(mContext, DateUtils.HOUR_IN_MILLIS, DateUtils.HOUR_IN_MILLIS, 0);
				SharedPreferences.Editor preEditor = flagPref.edit();
				preEditor.putBoolean("csc", false);
				preEditor.commit();
			}
		}
	}

}
