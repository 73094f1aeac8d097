/*
 * Stand-in for Google Play services' GooglePlayServicesClient: the connection callbacks of a
 * client such as LocationClient.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Declares no connect or disconnect here, unlike Play services.
 */
public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
