/*
 * Wraps a Context, and optionally its Activity, for screens: display metrics, asset fonts, string
 * preferences and starting another screen. Preference keys and defaults are string resource ids
 * resolved through the context. Every read and write goes to the one signature_selfies file.
 */
package com.sylenia.signatureselfies.guihelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * Screen metrics, fonts, preferences and screen starts for the app's screens. All preferences
 * live in one private file.
 */
public class ContextHelper {

	static final String PREFERENCES = "signature_selfies";
	Context _context;
	/**
	 * Set only by the two-argument constructor; it stays null after the one-argument one.
	 */
	Activity _activity;

	public ContextHelper(Context ctx) {
		_context = ctx;
	}

	public ContextHelper(Context ctx, Activity act) {
		_context = ctx;
		_activity = act;
	}

	DisplayMetrics displayMetrics() {
		return _context.getResources().getDisplayMetrics();
	}

	/** The screen density in dots per inch, as DisplayMetrics.DENSITY_* names them. */
	public int getMetrics() {
		return displayMetrics().densityDpi;
	}

	public float convertPixelsToDp(float px) {
		// Divides by the density scale. At 320 dpi the scale is 320/160 = 2, so 300 px is 150 dp.
		// The float cast keeps a scale such as 240/160 = 1.5 from truncating to 1.
		return px / (displayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	public int getWidthofScreen() {
		return displayMetrics().widthPixels;
	}

	public int getHeightofScreen() {
		return displayMetrics().heightPixels;
	}

	public void setTypeFace(TextView view, String assetPath) {
		// A new Typeface is created from the asset on every call.
		view.setTypeface(Typeface.createFromAsset(_context.getAssets(), assetPath));
	}

	SharedPreferences preferences() {
		return _context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The value stored under the key string keyRes, or the string defaultRes when none is. */
	public String getPreference(int keyRes, int defaultRes) {
		return preferences().getString(_context.getString(keyRes), _context.getString(defaultRes));
	}

	public void savePrefrence(int keyRes, String value) {
		// commit writes synchronously, so the caller waits until the file is saved.
		preferences().edit().putString(_context.getString(keyRes), value).commit();
	}

	public void startActivity(Class<?> screen) {
		// No flags are added; when the wrapped context is not an Activity, Android requires
		// FLAG_ACTIVITY_NEW_TASK for this call.
		_context.startActivity(new Intent(_context, screen));
	}
}
