/*
 * Runs the static helpers of CommonFunctions inside a LandingScreenActivity built by Robolectric,
 * covering geocoding, connectivity, the soft keyboard, dialogs and toasts, date formats, files and
 * bitmaps, text filtering, ListViewData parceling and the Facebook and Twitter sign-in and share
 * flows. Helpers that finish on another thread are waited for by polling: idle sleeps briefly and
 * drains the main looper, and await, started and the inline loops repeat it up to 100 times before
 * asserting. JUnit builds a fresh act, prefs and helper for every test method. The geocoder
 * results, the Facebook account and token fields and the local Twitter server started before all
 * tests live in static state outside the test instance.
 */
package com.sylenia.signatureselfies;

import static android.os.Looper.getMainLooper;
import static com.sylenia.signatureselfies.CommonFunctions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sylenia.signatureselfies.guihelper.ContextHelper;
import com.twitter.api.TwitterApiServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsTest {

	/** The device's geocoder: Robolectric's keeps its results per instance. */
	@Implements(Geocoder.class)
	public static class ShadowFoundGeocoder {
		/**
		 * Static because Robolectric creates the shadow itself when a helper constructs a
		 * Geocoder, so the test never holds that instance; a test sets this list before calling
		 * the helpers, and an empty list means no match.
		 */
		static List<Address> sFound;

		/**
		 * Both lookups ignore their arguments and return sFound, so any coordinates or place name
		 * a test passes give the same answer.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return sFound;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return sFound;
		}
	}

	/**
	 * Taken through setup (create, start, resume, visible), so its views exist and it can own
	 * dialogs.
	 */
	Activity act = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
	SharedPreferences prefs = act.getSharedPreferences("signature_selfies", Context.MODE_PRIVATE);
	ContextHelper helper = new ContextHelper(act, act);
	/**
	 * Counts clicks on the view passed to authorizeFacebook; facebookSignIn waits on it to see
	 * that the flow ended by clicking that view.
	 */
	int clicks;

	/** Lets other threads run, then runs what they posted to the main looper. */
	static void idle() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * The exact class check skips other Dialog types and AlertDialog subclasses, so the cast is
	 * always valid.
	 */
	static boolean shows(String message) {
		for (Object d : ShadowDialog.getShownDialogs().toArray())
			if (d.getClass() == AlertDialog.class && message.equals(shadowOf((AlertDialog) d).getMessage()))
				return true;
		return false;
	}

	/**
	 * 100 rounds of at least 50 ms give roughly five seconds; then the assertion fails instead of
	 * the test hanging.
	 */
	static void await(String message) throws InterruptedException {
		for (int n = 0; n < 100 && !shows(message); n++)
			idle();
		assertTrue(shows(message));
	}

	/**
	 * Acts on the most recent AlertDialog only; idle lets the click's work reach the main looper
	 * before the caller asserts.
	 */
	static void click(int button) throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	@Config(shadows = ShadowFoundGeocoder.class)
	public void addressesKeepTheirSlots() {
		Address a = new Address(Locale.US);
		a.setSubLocality("A");
		a.setLocality("B");
		a.setCountryName("C");
		a.setLatitude(12.9);
		a.setLongitude(77.6);
		ShadowFoundGeocoder.sFound = Arrays.asList(a);
		// Empty parts keep their comma-separated slots: with only sub-locality A, locality B and
		// country C set, getAddress gives five slots with the first and fourth empty, and
		// getCompleteAddress four with the third empty.
		assertEquals(",A,B,,C", getAddress(1, 2, act));
		assertEquals("A,B,,C", getCompleteAddress(1, 2, act));
		// Latitude and longitude of the first match are joined with a comma, so 12.9 and 77.6 give
		// "12.9,77.6".
		assertEquals("12.9,77.6", getLatitudeLongitude("Bangalore", act));
		assertEquals(a, getAddresses("Bangalore", act).get(0));
		// An empty result list must make both helpers return null, not an empty string or list.
		ShadowFoundGeocoder.sFound = Arrays.<Address>asList();
		assertNull(getCompleteAddress(1, 2, act));
		assertNull(getAddresses("Nowhere", act));
	}

	@Test
	public void networkAndSoftKeyboard() {
		// The default shadow reports an active network; clearing the active NetworkInfo must make
		// isConnected false.
		assertTrue(isConnected(act));
		shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(isConnected(act));
		View field = act.findViewById(R.id.textView1);
		InputMethodManager imm = act.getSystemService(InputMethodManager.class);
		// The shadow InputMethodManager records show and hide requests, so isSoftInputVisible
		// reflects the last helper call.
		showSoftInput(act, field);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		hideSoftInput(act, field.getWindowToken());
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void dialogs() throws Exception {
		closeLoaderAndShowEndPop(act, null, act);
		// The end pop-up's negative button must leave the activity running; the positive one,
		// further down, must finish it.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(act.isFinishing());
		Bundle b = new Bundle();
		b.putString("showMsg", "Saved");
		// The custom-message helper takes its text from the bundle's showMsg entry.
		closeLoaderAndShowCustomMessage(act, null, b);
		await("Saved");
		closeLoaderAndShowNoInternetAvailable(act, null);
		await("Unable to connect, Please check your connection settings");
		showToast(act, "Hi");
		assertEquals("Hi", ShadowToast.getTextOfLatestToast());
		closeLoaderAndShowEndPop(act, null, act);
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
		// The old activity is finishing, so a fresh one is built; the five-argument overload with
		// true must finish it when its positive button is pressed.
		act = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
		closeLoaderAndShowCustomMessage(act, act, null, "Done", true);
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
	}

	@Test
	public void datesInIndianTime() throws Exception {
		// The parser uses a fixed GMT+05:30 zone, so the five-second comparison with the current
		// time passes only if getCurrentDate formats in that zone; its trailing ".000" is left
		// unparsed, which parse(String) allows.
		SimpleDateFormat india = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		india.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
		String date = getCurrentDate();
		assertTrue(date.endsWith(".000"));
		assertEquals(System.currentTimeMillis(), india.parse(date).getTime(), 5000);
		// Only the shapes are checked here: minutes without seconds for the user format, hours and
		// minutes for the SMS one.
		assertTrue(getCurrentDateUser().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(getCurrentDateSms().matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void imagesAndFiles() throws Exception {
		File dir = getChacheDir(act);
		assertEquals(act.getCacheDir(), dir);
		File file = createNewFileOrOverwrite(dir, "a.jpg");
		Bitmap bm = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		// 4 x 2 pixels at 4 bytes each in ARGB_8888 give 32, so sizeOf counts bytes.
		assertEquals(32, sizeOf(bm));
		assertTrue(getCompressedByteArrayBody(bm).length > 0);
		saveBitmapToFile(bm, file);
		long saved = file.length();
		assertTrue(saved > 0);
		// A second call on an existing name must keep the saved length, so the helper does not
		// truncate a file that is already there.
		assertEquals(saved, createNewFileOrOverwrite(dir, "a.jpg").length());
		// Without an EXIF orientation the same Bitmap object must come back.
		assertSame(bm, getCorrectOrientationBitmap(file.getPath(), bm));
		ExifInterface exif = new ExifInterface(file.getPath());
		// Orientation 6 means a 90 degree clockwise turn, so the 4 wide, 2 high bitmap must come
		// back 4 high.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		assertEquals(4, getCorrectOrientationBitmap(file.getPath(), bm).getHeight());
		deleteFile(dir, "a.jpg");
		assertFalse(file.exists());
		// Once external storage reports mounted, getChacheDir must return and create the Signature
		// Selfies folder there instead of the cache dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "Signature Selfies");
		assertEquals(dir, getChacheDir(act));
		assertTrue(dir.isDirectory());
	}

	@Test
	public void textAndPackages() {
		// Both é and # are removed, and only one space remains because the removed # sat right
		// after it: "Café #1" gives "Caf 1".
		assertEquals("Caf 1", removeSplCharsExceptSpace("Café #1"));
		assertTrue(hasSpecialCharExceptSpace("Café #1"));
		assertFalse(hasSpecialCharExceptSpace("Caf 1"));
		// The app's own package is known to Robolectric's package manager and the Twitter app is
		// not, so both results are covered.
		assertTrue(isPackagePresent(act, act.getPackageName()));
		assertFalse(isPackagePresent(act, "com.twitter.android"));
	}

	@Test
	public void listViewDataWritesImagesThenFieldsInOrderAndReadsThemBack() throws Exception {
		// The order in which writeToParcel must write the string fields, after the image list and
		// before upvotes and downvotes.
		String[] order = { "id", "imagepath", "userid", "username", "description", "userprofilepic", "fburl",
				"timestamp", "fbmsg", "fbtitle", "fbdesc", "twmsg", "delflag" };
		ListViewData data = new ListViewData();
		data.setMultipleImages(Arrays.asList("a.jpg"));
		// Setting each field to its own name by reflection makes any swapped pair in writeToParcel
		// or CREATOR show up as a mismatch.
		for (String field : order)
			ListViewData.class.getDeclaredField(field).set(data, field);
		data.upvotes = 3;
		data.downvotes = 1;
		// Reading the raw parcel first pins the layout; rewinding to 0 then checks that CREATOR
		// reads the same layout back.
		Parcel p = Parcel.obtain();
		data.writeToParcel(p, 0);
		p.setDataPosition(0);
		assertEquals(Arrays.asList("a.jpg"), p.createStringArrayList());
		for (String field : order)
			assertEquals(field, p.readString());
		assertEquals(3, p.readInt());
		assertEquals(1, p.readInt());
		p.setDataPosition(0);
		ListViewData copy = (ListViewData) ListViewData.CREATOR.createFromParcel(p);
		assertEquals(Arrays.asList("a.jpg"), copy.getMultipleImages());
		for (String field : order)
			assertEquals(field, ListViewData.class.getDeclaredField(field).get(copy));
		assertEquals(3, copy.getupvotes());
		assertEquals(1, copy.getdownvotes());
	}

	/**
	 * Runs once before any test, because the Twitter tests need the local server already
	 * listening.
	 */
	@BeforeClass
	public static void startTwitter() throws Exception {
		TwitterApiServer.start();
	}

	/**
	 * Reads a preference under a string-resource key, with R.string.fb_twi_default as the
	 * fallback; the tests treat the text fb_twi_default as "not yet stored".
	 */
	String pref(int key) {
		return helper.getPreference(key, R.string.fb_twi_default);
	}

	/**
	 * Sets the profile Facebook.setAccount hands back, then runs authorizeFacebook with a view
	 * that only counts its clicks.
	 */
	void authorize(JSONObject profile) {
		Facebook.setAccount(profile);
		View v = new View(act);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clicks++;
			}
		});
		Facebook fb = new Facebook("app");
		authorizeFacebook(act, prefs.edit(), act.getResources(), act, fb, new AsyncFacebookRunner(fb), v, helper);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call consumes one start; null
	 * means none came within 100 rounds.
	 */
	Intent started() throws Exception {
		Intent i = null;
		for (int n = 0; n < 100 && i == null; n++, idle())
			i = shadowOf(act.getApplication()).getNextStartedActivity();
		return i;
	}

	@Test
	public void facebookSignIn() throws Exception {
		JSONObject profile = new JSONObject().put("id", "42").put("name", "Ann").put("email", "a@b.c");
		authorize(profile);
		// Waits for fb_id to be stored; a profile without birthday must leave fb_birthday unset
		// and must not click the view.
		for (int n = 0; n < 100 && pref(R.string.fb_id).equals("fb_twi_default"); n++)
			idle();
		assertEquals("a@b.c", pref(R.string.fb_emailid));
		assertEquals("fb_twi_default", pref(R.string.fb_birthday));
		assertEquals(0, clicks);
		// With birthday, username, gender and link added, the flow must click the view and save
		// the token and expiry held in Facebook's static fields.
		authorize(profile.put("birthday", "01/02/1990").put("username", "ann").put("gender", "f").put("link", "l"));
		for (int n = 0; n < 100 && clicks == 0; n++)
			idle();
		assertEquals("01/02/1990", pref(R.string.fb_birthday));
		assertEquals(Facebook.sAccessToken, prefs.getString("fb_access_token", null));
		assertEquals(Facebook.sAccessExpires, prefs.getLong("fb_access_expires", 0));
	}

	@Test
	public void facebookShareThenSignOut() throws Exception {
		authorize(new JSONObject());
		Bundle post = new Bundle();
		post.putString("message", "Try it");
		// The post bundle must reach the runner unchanged under the graph path me/feed.
		facebookUpdate(act, post, new AsyncFacebookRunner(new Facebook("app")), "me/feed");
		await("Thank you for sharing app on Facebook.");
		assertEquals(post, AsyncFacebookRunner.sPosts.get("me/feed").get(0));
		assertNotNull(Facebook.sAccessToken);
		// The token must be cleared at once, before the dialog is awaited.
		showCustomMessage(act, "Bye");
		assertNull(Facebook.sAccessToken);
		await("Bye");
	}

	@Test
	public void twitterLoginOpensTheAuthorizePage() throws Exception {
		// All three OAuth endpoints point at the local server on the port from the
		// stubs.twitter.port system property.
		String url = "http://127.0.0.1:" + System.getProperty("stubs.twitter.port") + "/oauth/";
		DefaultOAuthProvider provider = new DefaultOAuthProvider(url + "request_token", url + "access_token", url + "authorize");
		// The prefix every authorize link must start with; the request token after it varies.
		url += "authorize?oauth_token=";
		// startTwitterLogin must set comesFromTwiShare and send the link as ACTION_SEND to
		// com.twitter.android, while startTwitterLogin1 opens it with a plain ACTION_VIEW.
		startTwitterLogin(act, prefs.edit(), null, act, new DefaultOAuthConsumer("k", "s"), provider, "app://tw", null);
		assertTrue(prefs.getBoolean("comesFromTwiShare", false));
		Intent i = started();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("com.twitter.android", i.getPackage());
		assertTrue(i.getDataString().startsWith(url));
		startTwitterLogin1(act, prefs.edit(), null, act, new DefaultOAuthConsumer("k", "s"), provider, "app://tw", null);
		i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString().startsWith(url));
	}

	@Test
	public void tweetOnceThenRefused() throws Exception {
		// With twi_atoken and twi_secret stored, the first tweet must succeed with a dialog and
		// the second must be refused with a toast.
		prefs.edit().putString("twi_atoken", "t").putString("twi_secret", "s").commit();
		tweet(act, prefs, null, act.getResources(), act, null, null, "Selfie");
		await("App shared successfully");
		tweet(act, prefs, null, act.getResources(), act, null, null, "Selfie");
		// Polls for any toast, since the refusal shows no dialog for await to find.
		for (int n = 0; n < 100 && ShadowToast.getTextOfLatestToast() == null; n++)
			idle();
		assertEquals("App already shared once", ShadowToast.getTextOfLatestToast());
	}
}
