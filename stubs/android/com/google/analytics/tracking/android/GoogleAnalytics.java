/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): an ad and analytics
 * service that is not rebuilt here. It hands out trackers and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static final GoogleAnalytics instance = new GoogleAnalytics();
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	/** Like the service, it takes the application context, so the context must be attached. */
	public static GoogleAnalytics getInstance(Context context) {
		context.getApplicationContext();
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker();
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	/**
	 * Ignored here; in the library, dry run keeps hits from being sent.
	 */
	public void setDryRun(boolean dryRun) {
	}
}
