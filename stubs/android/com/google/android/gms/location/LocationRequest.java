/*
 * Stand-in for Google Play services' LocationRequest: interval, fastest interval and smallest
 * displacement of the location updates a LocationClient delivers.
 */
package com.google.android.gms.location;

public class LocationRequest {

	private long mInterval;
	private long mFastestInterval;
	private float mSmallestDisplacement;

	public static LocationRequest create() {
		// All fields start at zero here, while the real create() sets non-zero default intervals.
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		mSmallestDisplacement = meters;
		return this;
	}

	public long getInterval() {
		return mInterval;
	}

	public long getFastestInterval() {
		return mFastestInterval;
	}

	public float getSmallestDisplacement() {
		return mSmallestDisplacement;
	}
}
