/*
 * Holds one cluster's center, radius in meters and server timestamp, as read from storage or the
 * server, and turns it into a geofence. The server id doubles as the geofence request id, which is
 * how NotiphiService maps a geofence entry back to its cluster.
 */
package com.bravovel.notifypassive.utils;

import com.google.android.gms.location.Geofence;

/**
 * A cluster from the server: a circle around a point, known by its server id, with the
 * server's timestamp.
 */
public class Cluster {

	private double mLatitude;
	private double mLongitude;
	private int mRadius;
	private int mServerID;
	private String mTimestamp;

	public Cluster(double latitude, double longitude, int radius, int serverID, String timestamp) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mServerID = serverID;
		mTimestamp = timestamp;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getRadius() {
		return mRadius;
	}

	public int getServerID() {
		return mServerID;
	}

	public String getTimestamp() {
		return mTimestamp;
	}

	/**
	 * The cluster as a geofence that reports entries; its request id is the server id.
	 */
	public Geofence toGeofence() {
		// Only entries are reported, and the fence never expires, so it stays registered until it
		// is removed. The int radius widens to the float meters that setCircularRegion takes.
		return new Geofence.Builder()
				.setRequestId(String.valueOf(mServerID))
				.setCircularRegion(mLatitude, mLongitude, mRadius)
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
				.build();
	}
}
