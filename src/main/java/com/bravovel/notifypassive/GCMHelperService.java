/*
 * Receives GCM push messages and acts on the "action" field of the JSON in the "data" extra.
 * "cluster_checkin" and "sync" start NotiphiService with an intent action, and "message" shows a
 * notification with the given text. "change_sync" stores the "allow_user" flag and restarts the
 * location session with new intervals, and "delayed" hands the promo JSON to NotiphiUtility.
 * onCreate sets the static context and the image cache that the "delayed" branch uses. A new
 * registration id is passed on to GCMInformService.
 */
package com.bravovel.notifypassive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.bravovel.notifypassive.services.GCMInformService;
import com.bravovel.notifypassive.services.NotiphiService;
import com.bravovel.notifypassive.utils.DiskImageCache;
import com.bravovel.notifypassive.utils.EmptyMessageNotificationGenerator;
import com.bravovel.notifypassive.utils.NotiphiUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMHelperService extends GCMBaseIntentService {
	private static final String TAG = "GCMHelperService";
	private static Context mContext;
	private DiskImageCache cache;
    public GCMHelperService()
    {
        super(NotiphiUtility.getClientsGCMSenderId() + "," + "YOUR_GCM_SENDER_ID");
    }

    @Override
    public void onCreate()
    {
    	super.onCreate();
    	mContext = getApplicationContext();
    	cache = new DiskImageCache(mContext);
    	
    }
    
    @Override
    protected void onError(Context context, String error) {
    	
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	String p = intent.getStringExtra("data");
    	// Malformed JSON or any missing key throws JSONException, which is caught below, so the
    	// whole message is dropped. An action matching none of the branches is ignored.
    	try {
			JSONObject gcmJSON = new JSONObject(p);
			String gcmAction = gcmJSON.getString("action");
			if(gcmAction.equals("cluster_checkin")){
				int clusterID = gcmJSON.getInt("cluster_id");
				Intent notifyServiceIntent = new Intent(context,NotiphiService.class);
				// The cluster id goes out under the key "server_id", the same value that clusters
				// use as their geofence request id.
				notifyServiceIntent.putExtra("server_id", clusterID);
				notifyServiceIntent.setAction("com.bravovel.notifypassive.INFORM_ENTER_CLUSTER");
				context.startService(notifyServiceIntent);
			}else if(gcmAction.equals("message")){
				String dispMessage = gcmJSON.getString("message");
				new EmptyMessageNotificationGenerator(context, dispMessage, null).displayNotification();
			}else if(gcmAction.equals("sync")){
				Intent notifyServiceIntent = new Intent(context,NotiphiService.class);
				notifyServiceIntent.setAction("com.bravovel.notifypassive.INITIATE_CLUSTER_SYNC");
				startService(notifyServiceIntent);
			}else if(gcmAction.equalsIgnoreCase("change_sync")){
				JSONObject jsonResponseObj = gcmJSON.getJSONObject("data");
				JSONObject jsonClusterSyncParam = jsonResponseObj.getJSONObject("param");
				int interval = jsonClusterSyncParam.getInt("interval");
				int fastestInterval = jsonClusterSyncParam.getInt("fastest_interval");
				double displacement = jsonClusterSyncParam.getDouble("displacement");
				boolean allowUserFlag = jsonClusterSyncParam.getBoolean("allow_user");
				
				// commit() writes the flag synchronously, so it is stored before the session
				// restarts with the new values.
				SharedPreferences.Editor prefEdit = NotiphiUtility.getUserCustomizationSharedPrefrences(context).edit();
				prefEdit.putBoolean("user_flag", allowUserFlag);
				prefEdit.commit();
				
				// The server's displacement arrives as a double and is narrowed to float for the
				// session.
				NotiphiSession.init(getApplicationContext(), interval, fastestInterval, (float) displacement);
			}else if(gcmAction.equals("delayed")){
				// Depends on cache and mContext having been set in onCreate.
				NotiphiUtility.reactForclusterEnterResponse(gcmJSON.getJSONObject("promo").toString(), cache, mContext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
    }
    
    @Override
    protected void onRegistered(Context mContext, String regId)
    {
    	// The registration id is sent in the "gcm_id" extra.
    	Intent informServiceIntent = new Intent(mContext, GCMInformService.class);
		informServiceIntent.putExtra("gcm_id", regId);
		mContext.startService(informServiceIntent);
    }

    @Override
    protected void onUnregistered(Context mContext, String regId)
    {
    	Log.d(TAG," Unregistering from GCM ");
    }
}
