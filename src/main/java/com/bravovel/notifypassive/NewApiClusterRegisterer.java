package com.bravovel.notifypassive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.bravovel.notifypassive.services.NotiphiService;
import com.bravovel.notifypassive.utils.Cluster;

import java.util.ArrayList;

/**
 * This class adds current cluster information including latitude, longitude, radius
 * and id as Geofence objects to an ArrayList named mGeofences,
 * and finally calls addGeofences method of the LocationClient named mLocationClient.
 */

public class NewApiClusterRegisterer implements LocationClient.OnAddGeofencesResultListener{

	private static final String TAG = "NewApiClusterRegisterer";
	private Cluster[] mClusters;
	private ArrayList<Geofence> mGeofences;
	private LocationClient mLocationClient;
	private PendingIntent mPendingIntent;
	private Context mContext;
	private boolean mFirstFlag = false;
	private boolean mSecondFlag = false;


	/**
	 * Registration starts in the constructor, and this instance then receives the add result.
	 */
	protected NewApiClusterRegisterer(Context context,Cluster[] oldClusters, LocationClient locationClient) {
		mContext = context;
		mGeofences = new ArrayList<Geofence>();
		mClusters = oldClusters;
		mLocationClient = locationClient;
		registerNewApiGeofence();
	}

	private void registerNewApiGeofence() {
		addGeofenceDataToArrayList();
		addGeofences();	
	}

	/**
	 * This adds all geofences to ArrayList of geofences named mGeofences
	 */
	private void addGeofenceDataToArrayList() {
		for (int i = 0; i < mClusters.length; i++) {
			mGeofences.add(mClusters[i].toGeofence());
		}
	}

	private void addGeofences() {
		// Once the pending intent is stored, createPendingIntentForGeofence returns it, so retries
		// target the same PendingIntent.
		mPendingIntent = createPendingIntentForGeofence();
		try {
			mLocationClient.addGeofences(mGeofences,mPendingIntent ,this);
		} catch (Exception ex) {
			Log.e(TAG, "Exception :"+ ex.toString());
		}	
	}
	private PendingIntent createPendingIntentForGeofence() {
		PendingIntent mPendingIntent;
		if(this.mPendingIntent != null){
			mPendingIntent = this.mPendingIntent;
		}else {
			Intent intent = new Intent(mContext, NotiphiService.class);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent to
			// NotiphiService instead of creating another. Geofence events go to that service.
			mPendingIntent = PendingIntent.getService(mContext, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return mPendingIntent;
	}

	/**
	 * This Method is called when geofences are added; a failed add is retried at most twice
	 */	
	@Override
	public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
		// The first failure retries and sets mFirstFlag, and the second retries and sets
		// mSecondFlag. Later failures are ignored, so there are at most three attempts in total.
		if (statusCode != 0) {
			if(mFirstFlag){
				if(!mSecondFlag){
					Log.d(TAG, "mSecondFlag else Geofences could not be added successfully, going to try it again");
					addGeofences();
					mSecondFlag = true;
				}
			}else{
				Log.d(TAG, "Geofences could not be added successfully, going to try it again");
				addGeofences();
				mFirstFlag = true;
			}
		}	
	}
}
