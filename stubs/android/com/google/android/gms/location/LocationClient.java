/*
 * Stand-in for Google Play services' LocationClient (a device service). Locations come from
 * Android's LocationManager (GPS provider). Geofences are kept by request id, at most 100 per app
 * (more: status 1001, GEOFENCE_TOO_MANY_GEOFENCES). Connection and add/remove results arrive later
 * on the main looper. A location entering a kept geofence sends that geofence's PendingIntent,
 * which getTriggeringGeofences reads back.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class LocationClient {

	public interface OnAddGeofencesResultListener {
		void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
	}

	public interface OnRemoveGeofencesResultListener {
		void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] requestIds);

		void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
	}

	private static final String EXTRA_TRIGGERING_IDS = "com.google.android.location.intent.extra.triggering_ids";
	private static final int MAX_GEOFENCES = 100;
	private static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mConnected;
	// The geofence maps are used on the main looper only.
	private final Map<String, Geofence> mGeofences = new HashMap<String, Geofence>();
	private final Map<String, PendingIntent> mGeofenceIntents = new HashMap<String, PendingIntent>();
	private final Set<String> mInside = new HashSet<String>();
	private final Map<LocationListener, android.location.LocationListener> mTransports = new HashMap<LocationListener, android.location.LocationListener>();

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCallbacks = callbacks;
	}

	public void connect() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mGeofenceWatcher, Looper.getMainLooper());
				mConnected = true;
				mCallbacks.onConnected(null);
			}
		});
	}

	public boolean isConnected() {
		return mConnected;
	}

	public Location getLastLocation() {
		return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	/** A second request with the same listener replaces the first. */
	public synchronized void requestLocationUpdates(LocationRequest request, final LocationListener listener, Looper looper) {
		android.location.LocationListener transport = mTransports.get(listener);
		if (transport == null) {
			transport = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			mTransports.put(listener, transport);
		}
		final Handler handler = new Handler(looper);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				new android.location.LocationRequest.Builder(request.getInterval())
						.setMinUpdateIntervalMillis(request.getFastestInterval())
						.setMinUpdateDistanceMeters(request.getSmallestDisplacement()).build(),
				new Executor() {
					@Override
					public void execute(Runnable command) {
						handler.post(command);
					}
				}, transport);
	}

	public void addGeofences(List<Geofence> geofences, final PendingIntent pendingIntent, final OnAddGeofencesResultListener listener) {
		final List<Geofence> added = new ArrayList<Geofence>(geofences);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				String[] ids = new String[added.size()];
				Set<String> kept = new HashSet<String>(mGeofences.keySet());
				for (int i = 0; i < ids.length; i++) {
					ids[i] = added.get(i).getRequestId();
					kept.add(ids[i]);
				}
				if (kept.size() > MAX_GEOFENCES) {
					listener.onAddGeofencesResult(GEOFENCE_TOO_MANY_GEOFENCES, ids);
					return;
				}
				for (Geofence geofence : added) {
					mGeofences.put(geofence.getRequestId(), geofence);
					mGeofenceIntents.put(geofence.getRequestId(), pendingIntent);
					mInside.remove(geofence.getRequestId());
				}
				listener.onAddGeofencesResult(0, ids);
			}
		});
	}

	public void removeGeofences(List<String> geofenceRequestIds, final OnRemoveGeofencesResultListener listener) {
		final String[] ids = geofenceRequestIds.toArray(new String[0]);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (String id : ids) {
					mGeofences.remove(id);
					mGeofenceIntents.remove(id);
					mInside.remove(id);
				}
				listener.onRemoveGeofencesByRequestIdsResult(0, ids);
			}
		});
	}

	/** The geofences entered, from an intent sent through a geofence PendingIntent; else null. */
	public static List<Geofence> getTriggeringGeofences(Intent intent) {
		ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_TRIGGERING_IDS);
		if (ids == null) {
			return null;
		}
		List<Geofence> geofences = new ArrayList<Geofence>();
		for (String id : ids) {
			geofences.add(new Geofence.Builder().setRequestId(id).build());
		}
		return geofences;
	}

	private final android.location.LocationListener mGeofenceWatcher = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Map<PendingIntent, ArrayList<String>> entered = new HashMap<PendingIntent, ArrayList<String>>();
			float[] distance = new float[1];
			for (Geofence geofence : mGeofences.values()) {
				String id = geofence.getRequestId();
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.mLatitude, geofence.mLongitude, distance);
				if (distance[0] > geofence.mRadius) {
					mInside.remove(id);
				} else if (mInside.add(id) && (geofence.mTransitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
					PendingIntent pendingIntent = mGeofenceIntents.get(id);
					if (!entered.containsKey(pendingIntent)) {
						entered.put(pendingIntent, new ArrayList<String>());
					}
					entered.get(pendingIntent).add(id);
				}
			}
			for (Map.Entry<PendingIntent, ArrayList<String>> entry : entered.entrySet()) {
				try {
					// The fill-in intent carries only the triggering ids; Play services also adds
					// the transition type, which its getGeofenceTransition reads back.
					entry.getKey().send(mContext, 0, new Intent().putStringArrayListExtra(EXTRA_TRIGGERING_IDS, entry.getValue()));
				} catch (PendingIntent.CanceledException e) {
					// The app cancelled the intent: nothing to deliver.
				}
			}
		}
	};
}
