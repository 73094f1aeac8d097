/*
 * Stand-in for Google Play services' LocationListener: receives the updates asked for with a
 * LocationRequest.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
