/*
 * Drives the SDK end to end under Robolectric against an in-process NotiphiServer. Pushes arrive
 * as intents to GCMHelperService, and locations come from the shadow LocationManager. Results are
 * read back from the notification shadow, the cluster table and started-service intents. Services
 * started by the code under test are only queued, so tests run them explicitly with
 * runStartedServices. Work posted to the main looper or the sync thread runs only when settle
 * idles both. setUp clears the statics of NotiphiSession and NewApiClusterSyncer, because each
 * test gets a new Application while statics remain. tearDown quits the sync thread and stops the
 * server.
 */
package com.bravovel.notifypassive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.bravovel.notifypassive.database.NotifyPassiveStore;
import com.bravovel.notifypassive.services.NotiphiService;
import com.bravovel.notifypassive.utils.Cluster;
import com.bravovel.notifypassive.utils.NotiphiUtility;
import com.example.syncservice.NotiphiServer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotifyPassiveTest {

	/**
	 * The server built with this secret accepts the signed requests;
	 * refusedOrOfflineSyncStoresNothing builds one with a different secret to get a refusal.
	 */
	private static final String SECRET = "YOUR_NOTIPHI_APP_SECRET";
	private static final double LAT = 12.97, LON = 77.59;
	private Application app;
	private NotiphiServer server;

	@Before
	public void setUp() throws Exception {
		resetStatics(NotiphiSession.class);
		resetStatics(NewApiClusterSyncer.class);
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID makes the uuid sent and the offline line written predictable, as in
		// the device-1 prefix checked below.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@After
	public void tearDown() throws Exception {
		Handler syncHandler = (Handler) field("mSyncHandler").get(null);
		if (syncHandler != null) {
			// Quitting the looper ends the sync thread; otherwise it would outlive the test once
			// resetStatics drops the handler.
			syncHandler.getLooper().quit();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void registrationSendsIdToServer() throws Exception {
		server = new NotiphiServer("YOUR_NOTIPHI_APP_TOKEN", SECRET);
		// The id reaches the server through a started service, so runStartedServices must run
		// before the check.
		handle(GCMHelperService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-42"));
		runStartedServices();
		assertEquals(List.of("gcm-42"), server.registeredGcmIds);
	}

	@Test
	public void messagePushShowsNotificationMalformedDoesNothing() {
		push("{\"action\":\"message\",\"message\":\"Hello\"}");
		// A truncated JSON push must show nothing and must not throw.
		push("{\"action\":\"message\"");
		assertEquals(List.of("Hello"), notificationTexts());
	}

	@Test
	public void clusterCheckinPushShowsPromo() throws Exception {
		startServer().addCluster(7, LAT, LON, 200, promo("Coffee 10% off"));
		// The check-in for cluster 7 returns its promo, whose image the server serves, so the
		// notification is expected to carry a large icon.
		push("{\"action\":\"cluster_checkin\",\"cluster_id\":7}");
		runStartedServices();
		assertEquals(List.of("Coffee 10% off"), notificationTexts());
		assertNotNull(notifications().get(0).getLargeIcon());
	}

	@Test
	public void delayedPushShowsPromoImageFetchedOnce() throws Exception {
		startServer();
		push("{\"action\":\"delayed\",\"promo\":" + promo("Tea") + "}");
		push("{\"action\":\"delayed\",\"promo\":" + promo("Cake") + "}");
		// notificationTexts sorts, so posting order does not matter. The second promo reuses the
		// cached image, which leaves one fetch.
		assertEquals(List.of("Cake", "Tea"), notificationTexts());
		assertEquals(1, server.imageFetches.get());
	}

	@Test
	public void syncPushSyncsAtLastLocation() throws Exception {
		startServer().addCluster(3, LAT, LON, 200, null);
		// The sync push syncs at the last known location, so one is set before pushing.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LAT, LON, 0));
		push("{\"action\":\"sync\"}");
		runStartedServices();
		// runStartedServices handles the sync intent, which posts to the sync thread; settle then
		// runs that work.
		settle();
		assertEquals(List.of(3), storedIds());
		// One millisecond later at the same point, the geofence registered for cluster 3 is
		// expected to report an entry.
		move(LAT, LON, 1);
		assertEquals(List.of("3"), entered());
	}

	@Test
	public void changeSyncPushSavesFlagAndRerequestsUpdates() {
		NotiphiSession.init(app, 60000, 1000, 0);
		settle();
		// This push has no displacement, and the test expects it to be ignored: no user_flag is
		// saved and the interval stays 60000.
		push("{\"action\":\"change_sync\",\"data\":{\"param\":{\"interval\":120000,\"fastest_interval\":5000,\"allow_user\":true}}}");
		assertFalse(NotiphiUtility.getUserCustomizationSharedPrefrences(app).contains("user_flag"));
		assertEquals(60000, sessionInterval());
		// With displacement present, the flag is saved and updates are re-requested at 120000 ms.
		push("{\"action\":\"change_sync\",\"data\":{\"param\":{\"interval\":120000,\"fastest_interval\":5000,\"displacement\":10,\"allow_user\":true}}}");
		assertTrue(NotiphiUtility.getUserCustomizationSharedPrefrences(app).getBoolean("user_flag", false));
		assertEquals(120000, sessionInterval());
	}

	@Test
	public void locationSyncReplacesClustersAndGeofences() throws Exception {
		// The clusters lie 0.5 degree of latitude apart, about 55 km, so a sync near one is
		// expected to store only that one.
		startServer().addCluster(1, LAT, LON, 200, null);
		server.addCluster(2, LAT + 0.5, LON, 200, null);
		startSession();
		move(LAT, LON, 0);
		assertEquals(List.of(1), storedIds());
		// 10000 ms after the first fix, well past the 1000 ms fastest interval, so a second sync
		// runs and replaces cluster 1 with 2.
		move(LAT + 0.5, LON, 10000);
		assertEquals(List.of(2), storedIds());
		// Within the session's fastest interval: only geofences see these.
		move(LAT, LON, 10100);
		// No service started: cluster 1's geofence went with the replaced table, so returning to
		// its center enters nothing.
		assertNull(shadowOf(app).getNextStartedService());
		move(LAT + 0.5, LON, 10200);
		assertEquals(List.of("2"), entered());
		// No cluster near: count 0 keeps what is stored.
		move(LAT + 2, LON, 20000);
		assertEquals(List.of(2), storedIds());
	}

	@Test
	public void geofenceEntryShowsClusterPromo() throws Exception {
		startServer().addCluster(5, LAT, LON, 200, "{\"message\":\"Welcome\"}");
		startSession();
		move(LAT, LON, 0);
		// A second fix 0.0001 degree east, about 11 m, is still inside the 200 m circle registered
		// after the first sync, so it triggers the entry.
		move(LAT, LON + 0.0001, 100);
		runStartedServices();
		assertEquals(List.of("Welcome"), notificationTexts());
	}

	@Test
	public void refusedOrOfflineSyncStoresNothing() throws Exception {
		// A server with a different secret rejects the signature, so the first sync stores
		// nothing.
		server = new NotiphiServer("YOUR_NOTIPHI_APP_TOKEN", "another secret");
		server.addCluster(1, LAT, LON, 200, null);
		startSession();
		move(LAT, LON, 0);
		assertEquals(List.of(), storedIds());
		// With no active network, the second sync is expected to go to the offline file instead;
		// its line starts with the uuid and token, and holds the fix's coordinates.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		move(LAT, LON, 10000);
		assertEquals(List.of(), storedIds());
		String line = new Scanner(app.openFileInput("cluster_sync_data")).nextLine();
		assertTrue(line, line.startsWith("device-1,YOUR_NOTIPHI_APP_TOKEN,1,12.97,77.59,"));
	}

	@Test
	public void failedGeofenceAddIsRetriedTwice() throws Exception {
		startServer();
		// 101 clusters, one more than the platform's 100-geofence limit per app. The test expects
		// the geofence add to be logged twice under NewApiClusterRegisterer, while all 101 rows
		// are still stored.
		for (int id = 1; id <= 101; id++) {
			server.addCluster(id, LAT, LON + id * 0.0001, 50, null);
		}
		startSession();
		move(LAT, LON, 0);
		assertEquals(101, storedIds().size());
		assertEquals(2, ShadowLog.getLogsForTag("NewApiClusterRegisterer").size());
	}

	@Test
	public void stillForAnHourSlowsUpdatesToHourly() throws Exception {
		startServer();
		// A still_time two hours back is expected to slow updates to hourly and clear the csc
		// flag.
		app.getSharedPreferences("activity_pref", Context.MODE_PRIVATE).edit().putLong("still_time", System.currentTimeMillis() - 2 * DateUtils.HOUR_IN_MILLIS).commit();
		startSession();
		move(LAT, LON, 0);
		assertEquals(DateUtils.HOUR_IN_MILLIS, sessionInterval());
		assertFalse(app.getSharedPreferences("flags", Context.MODE_PRIVATE).getBoolean("csc", true));
	}

	private NotiphiServer startServer() throws Exception {
		server = new NotiphiServer("YOUR_NOTIPHI_APP_TOKEN", SECRET);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x4 PNG, so the cached image decodes to a bitmap and becomes the large icon.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.addImage("cup.png", png.toByteArray());
		return server;
	}

	private static String promo(String message) {
		return "{\"message\":\"" + message + "\",\"image\":\"https://www.sync-service.example/apiv1.9/promo-image/cup.png\"}";
	}

	private void startSession() {
		// Interval and fastest interval are both 1000 ms with no displacement, so a fix less than
		// a second after the last one does not reach the listener, as
		// locationSyncReplacesClustersAndGeofences relies on.
		NotiphiSession.init(app, 1000, 1000, 0);
		settle();
	}

	private void push(String data) {
		handle(GCMHelperService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", data));
	}

	private void handle(Class<? extends IntentService> service, Intent intent) {
		// handleIntent runs onHandleIntent synchronously on the test thread.
		Robolectric.buildIntentService(service, intent).create().handleIntent();
	}

	@SuppressWarnings("unchecked")
	private void runStartedServices() throws Exception {
		// Drains the queue in start order, including services started by the ones run here.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			handle((Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName()), intent);
		}
	}

	/** A location at elapsed time millis; the main looper and the sync thread then run until idle. */
	private void move(double latitude, double longitude, long millis) {
		shadowOf(locationManager()).simulateLocation(location(latitude, longitude, millis));
		settle();
	}

	private static Location location(double latitude, double longitude, long millis) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Converts millis to nanos: 10100 ms becomes 10,100,000,000 ns.
		location.setElapsedRealtimeNanos(millis * 1000000);
		return location;
	}

	private void settle() {
		try {
			// Three rounds, because each side can post work to the other: a fix on the main looper
			// posts a sync, and that sync may post back to the main looper.
			for (int i = 0; i < 3; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				// Read by reflection each round, since it stays null until connect has run.
				Handler syncHandler = (Handler) field("mSyncHandler").get(null);
				if (syncHandler != null) {
					shadowOf(syncHandler.getLooper()).idle();
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private long sessionInterval() {
		long interval = 0;
		for (LocationRequest request : shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER)) {
			// The largest interval among the GPS requests stands for the session's current
			// interval.
			interval = Math.max(interval, request.getIntervalMillis());
		}
		return interval;
	}

	/** Request ids of the geofences entered, from the intent started through the geofence PendingIntent. */
	private List<String> entered() {
		// Consumes the next started service, which must be NotiphiService; with nothing started,
		// the intent is null and the call fails.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(NotiphiService.class.getName(), intent.getComponent().getClassName());
		List<String> ids = new ArrayList<String>();
		for (Geofence geofence : LocationClient.getTriggeringGeofences(intent)) {
			ids.add(geofence.getRequestId());
		}
		return ids;
	}

	private List<Integer> storedIds() {
		// A fresh store over the same database file reads what the sync wrote.
		NotifyPassiveStore store = new NotifyPassiveStore(app);
		store.open();
		List<Integer> ids = new ArrayList<Integer>();
		for (Cluster cluster : store.getAllCluster()) {
			ids.add(cluster.getServerID());
		}
		store.close();
		return ids;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private List<String> notificationTexts() {
		List<String> texts = new ArrayList<String>();
		for (Notification notification : notifications()) {
			texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		// Sorted so assertions do not depend on posting order.
		Collections.sort(texts);
		return texts;
	}

	private static Field field(String name) throws IllegalAccessException {
		try {
			// Only NotiphiSession's fields are read here; mSyncHandler is private, hence
			// setAccessible.
			Field field = NotiphiSession.class.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/** Statics outlive a test's Application: clear them. */
	private static void resetStatics(Class<?> type) throws IllegalAccessException {
		for (Field field : type.getDeclaredFields()) {
			// Final fields such as the listeners are kept. Every other static is set to null, or
			// to false for booleans; a static of any other primitive type would make set throw.
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? (Object) false : null);
			}
		}
	}
}
