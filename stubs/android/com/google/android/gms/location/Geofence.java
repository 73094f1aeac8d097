/*
 * Stand-in for Google Play services' Geofence: a circular region under a request id, made with
 * Geofence.Builder (geofences here never expire).
 */
package com.google.android.gms.location;

public class Geofence {

	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final long NEVER_EXPIRE = -1;

	String mRequestId;
	double mLatitude;
	double mLongitude;
	float mRadius;
	int mTransitionTypes;

	public String getRequestId() {
		return mRequestId;
	}

	public static class Builder {

		private final Geofence mGeofence = new Geofence();

		public Builder setRequestId(String requestId) {
			mGeofence.mRequestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			mGeofence.mLatitude = latitude;
			mGeofence.mLongitude = longitude;
			mGeofence.mRadius = radius;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			mGeofence.mTransitionTypes = transitionTypes;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			return this;
		}

		/**
		 * Checks nothing here; the library's build throws when the request id, region, transition
		 * types or expiration are unset.
		 */
		public Geofence build() {
			return mGeofence;
		}
	}
}
