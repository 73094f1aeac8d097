package com.bravovel.notifypassive;

import android.app.PendingIntent;
import android.util.Log;

import com.google.android.gms.location.LocationClient;
import com.bravovel.notifypassive.utils.Cluster;

import java.util.ArrayList;

/**
 * This class is implemented to remove old cluster information i.e. geofences
 * from LocationClient.
 *
 */

public class NewApiClusterDeregisterer implements LocationClient.OnRemoveGeofencesResultListener {

	private static final String TAG = "NewApiClusterDeregisterer";
	private Cluster[] mClusters;
	private ArrayList<String> mGeofenceId = new ArrayList<String>();
	private LocationClient mLocationClient;


	/**
	 * Constructor
	 * 
	 * @param  oldClusters is array of Cluster-objects
	 * @param  locationClient is LocationClient object
	 */
	protected NewApiClusterDeregisterer(Cluster[] oldClusters,LocationClient locationClient) {
		// Removal starts inside the constructor, so creating an instance is enough. The instance
		// also receives the removal result.
		mClusters = oldClusters;
		mLocationClient = locationClient;
		deregisterNewApiGeofence();	
	}

	private void deregisterNewApiGeofence() {
		addGeofenceIdToArrayList();
		removeGeofencesById();
	}

	@SuppressWarnings("unused")
	private void removeGeofenceByIntent(){
	}

	/**
	 * This method will call LocationClient's method removeGeofences()
	 * with geofence-id defined in mGeofenceId
	 */
	private void removeGeofencesById() {
		try {
			// Request ids are the clusters' server ids as strings. Exceptions from the client are
			// only printed, and no result callback follows.
			mLocationClient.removeGeofences(mGeofenceId,this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Method for adding geofence id into array-list mGeofenceId
	 */
	private void addGeofenceIdToArrayList() {
		if(mClusters.length > 0){
			for(int i=0;i<mClusters.length; i++){
				mGeofenceId.add(String.valueOf(mClusters[i].getServerID()));
			}
		}
	}

	/**
	 * This Method is called when geofences are removed by pending intent.
	 */
	@Override
	public void onRemoveGeofencesByPendingIntentResult(int statusCode,
			PendingIntent requestIntent) {	
	}

	/**
	 * This Method is called when geofences are removed
	 */
	@Override
	public void onRemoveGeofencesByRequestIdsResult(int statusCode,
			String[] requestIds) {
		// Any non-zero status is only logged and never retried, so the geofences may stay
		// registered.
		if(statusCode != 0){
			Log.e(TAG,"Geofences could not be removed, please look for the status code which is " + statusCode);
		}		
	}
}
