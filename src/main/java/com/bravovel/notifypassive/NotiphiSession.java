/*
 * Owns one process-wide LocationClient and hands each location fix to
 * NewApiClusterSyncer.clusterSyncSingleton on a dedicated HandlerThread. init and
 * startClusterSyncNow both create the client lazily through connect. The connection callback then
 * finishes what they could not do before the client connected: it requests updates once a request
 * is set, and it runs one last-location sync when mSyncOnConnect was raised. All static state is
 * guarded by the class lock, which the public methods take as synchronized statics and the
 * listeners take explicitly. Updates arrive on the main looper, while syncs queue on the sync
 * thread and so run one after another.
 */
package com.bravovel.notifypassive;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * The app's one LocationClient: its location updates start cluster syncs. Syncs run one at a
 * time on their own thread, since a sync blocks on the network.
 */
public class NotiphiSession {

	private static final String TAG = "NotiphiSession";
	// fromWhere of a cluster sync
	private static final int FROM_LOCATION_UPDATE = 1;
	private static final int FROM_PUSH = 2;

	/** Set when the user started the sync; the next sync skips its interval check once. */
	public static boolean userTapped = false;

	private static Context mContext;
	private static LocationClient mLocationClient;
	private static LocationRequest mLocationRequest;
	private static Handler mSyncHandler;
	/**
	 * Raised by startClusterSyncNow while the client is not connected yet. onConnected consumes it
	 * once, so several early calls give a single sync.
	 */
	private static boolean mSyncOnConnect = false;

	/**
	 * Connects the app's LocationClient once and (re)requests location updates with these
	 * settings; each update starts a cluster sync. Any thread may call this.
	 */
	public static synchronized void init(Context context, long interval, long fastestInterval, float displacement) {
		// The request is replaced on every call, even while the client is still connecting, so
		// onConnected always uses the latest settings.
		mLocationRequest = LocationRequest.create()
				.setInterval(interval)
				.setFastestInterval(fastestInterval)
				.setSmallestDisplacement(displacement);
		if (mLocationClient == null) {
			connect(context);
		} else if (mLocationClient.isConnected()) {
			requestUpdates();
		}
		// Otherwise onConnected requests the updates.
	}

	/**
	 * Starts a cluster sync now, for the last known location.
	 */
	public static synchronized void startClusterSyncNow(Context context) {
		if (mLocationClient == null) {
			connect(context);
		}
		// connect only starts connecting, and isConnected stays false until onConnected runs, so
		// right after a first connect the sync is deferred through mSyncOnConnect.
		if (mLocationClient.isConnected()) {
			syncAtLastLocation();
		} else {
			mSyncOnConnect = true;
		}
	}

	private static void connect(Context context) {
		// The application context is kept rather than the caller's, because it sits in a static
		// field for the life of the process.
		mContext = context.getApplicationContext();
		// connect runs only while mLocationClient is null, so one sync thread is created per
		// client.
		HandlerThread syncThread = new HandlerThread("NotiphiClusterSync");
		syncThread.start();
		mSyncHandler = new Handler(syncThread.getLooper());
		mLocationClient = new LocationClient(mContext, mConnectionCallbacks, mConnectionFailedListener);
		mLocationClient.connect();
	}

	private static void requestUpdates() {
		// Passing the main looper makes onLocationChanged run on the main thread, whatever thread
		// called init.
		mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener, Looper.getMainLooper());
	}

	private static void syncAtLastLocation() {
		Location location = mLocationClient.getLastLocation();
		// getLastLocation is null when no fix is known; the requested sync is then dropped, not
		// retried.
		if (location != null) {
			startClusterSync(location, FROM_PUSH);
		}
	}

	private static void startClusterSync(final Location location, final int fromWhere) {
		// Client and request are captured now, under the lock, so the queued sync uses the pair
		// current at posting time even if init replaces the request before it runs.
		final LocationClient locationClient = mLocationClient;
		final LocationRequest locationRequest = mLocationRequest;
		mSyncHandler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the sync thread, so a blocking network sync delays later posts but never
				// the main thread.
				NewApiClusterSyncer.clusterSyncSingleton(mContext, locationClient, locationRequest, location.getLatitude(), location.getLongitude(), fromWhere);
			}
		});
	}

	private static final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// The lock keeps mLocationClient and mLocationRequest consistent with a concurrent
			// init or startClusterSyncNow.
			synchronized (NotiphiSession.class) {
				startClusterSync(location, FROM_LOCATION_UPDATE);
			}
		}
	};

	private static final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle connectionHint) {
			synchronized (NotiphiSession.class) {
				// A null request means only startClusterSyncNow has connected so far; updates
				// begin when init is called later.
				if (mLocationRequest != null) {
					requestUpdates();
				}
				if (mSyncOnConnect) {
					mSyncOnConnect = false;
					syncAtLastLocation();
				}
			}
		}

		@Override
		public void onDisconnected() {
			Log.d(TAG, "Location client disconnected");
		}
	};

	private static final GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			Log.e(TAG, "Location client could not connect");
		}
	};
}
