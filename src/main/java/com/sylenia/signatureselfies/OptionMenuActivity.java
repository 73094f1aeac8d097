/*
 * Builds and controls a slide-in options menu for a host screen; although it extends Activity,
 * callers create it with a constructor and use it as a helper object. initiateOptionsMenu inflates
 * the options layout into a PopupWindow placed below a density-dependent top offset, sets the
 * label fonts and wires each label to open another screen, most of them also recording an
 * analytics app view. dismissPopUpwindow hides the current popup. The click handlers finish
 * _activity, which only the two-argument constructor sets, and every handler except the camera one
 * clears the static CameraActivity.cameraon flag before leaving.
 */
package com.sylenia.signatureselfies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sylenia.signatureselfies.guihelper.ContextHelper;
import com.sylenia.signatureselfies.guihelper.Global;

public class OptionMenuActivity extends Activity {

	private TextView _txtCamera = null, _txtGallery = null,

	_txtMySelfies = null, _txtKasbyTips = null, _txtAbout = null,
			_txtSettings = null;

	private WebView WebViewForZee = null;
	int optionsLayoutHeight;
	View aboutpop = null, termspop = null;
	PopupWindow dialogforfirstpop = null;
	View _optionInflate = null;
	LayoutInflater _layoutInflator = null, _layoutInflator1 = null;
	private PopupWindow popWindow = null;
	Context _context;
	Activity _activity;
	ContextHelper CH;
	CameraActivity CA;
	RelativeLayout zeemenu, aboutlayout, termslayout;
	ImageView close;
	static AlertDialog ad, adForUpdates;
	static AlertDialog.Builder adb, adbForUpdates;
	static ProgressDialog loading;
	static Handler mhandler;
	Tracker mGaTracker;

	/**
	 * Leaves _activity null; the menu's click handlers call _activity.finish().
	 */
	public OptionMenuActivity(Context ctx) {
		_context = ctx;

		CH = new ContextHelper(_context);
	}

	/**
	 * Sets both the context and the host activity that the click handlers close when they move to
	 * another screen.
	 */
	public OptionMenuActivity(Context ctx, Activity act) {
		_context = ctx;
		_activity = act;

		CH = new ContextHelper(_context, act);
	}

	@SuppressLint("ResourceAsColor")
	public Boolean initiateOptionsMenu() {

		_layoutInflator = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGaTracker = GoogleAnalytics.getInstance(_context).getTracker(
				"UA-00000000-0");
		// With dry run enabled, Google Analytics builds the hits but does not send them.
		GoogleAnalytics.getInstance(_context).setDryRun(true);
		RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		// Picks the top offset by screen density: extra-extra-high, extra-high and medium each
		// have a fixed input, and every other density, such as high or low, uses 148.
		if (CH.getMetrics() == DisplayMetrics.DENSITY_XXHIGH) {
			System.err.println("options XXHDPI");
			optionsLayoutHeight = (int) CH.convertPixelsToDp(550);
		} else if (CH.getMetrics() == DisplayMetrics.DENSITY_XHIGH) {
			optionsLayoutHeight = (int) CH.convertPixelsToDp(204);
		} else if (CH.getMetrics() == DisplayMetrics.DENSITY_MEDIUM) {
			optionsLayoutHeight = (int) CH.convertPixelsToDp(104);
		} else {
			optionsLayoutHeight = (int) CH.convertPixelsToDp(148);
		}
		System.err.println("optionsHeight " + optionsLayoutHeight);
		// The offset serves as the top margin, as the y position passed to showAtLocation, and as
		// the amount subtracted from screen height. For example, a 1920-pixel-tall screen with an
		// offset of 300 gives a popup 1620 tall, so the popup fills the area below the offset.
		margin.setMargins(0, optionsLayoutHeight, 0, 0);
		_optionInflate = _layoutInflator.inflate(R.layout.options_layout, null);
		_optionInflate.setLayoutParams(margin);
		popWindow = new PopupWindow(_optionInflate, CH.getWidthofScreen(), CH
				.getHeightofScreen()
				- optionsLayoutHeight, false);

		popWindow.setAnimationStyle(R.style.AnimationPopup);
		popWindow.showAtLocation(_optionInflate, Gravity.LEFT, -2,
				optionsLayoutHeight);

		/** Typeface **/
		_txtCamera = (TextView) _optionInflate.findViewById(R.id.options_camera);
		_txtGallery = (TextView) _optionInflate
				.findViewById(R.id.options_gallery);
		_txtKasbyTips = (TextView) _optionInflate
				.findViewById(R.id.options_kasby_tips);
		_txtAbout = (TextView) _optionInflate.findViewById(R.id.options_about);
		_txtSettings = (TextView) _optionInflate
				.findViewById(R.id.options_settings);
		CH.setTypeFace(_txtCamera, Global.font_futura_bt);
		CH.setTypeFace(_txtGallery, Global.font_futura_bt);
		CH.setTypeFace(_txtKasbyTips, Global.font_futura_bt);
		CH.setTypeFace(_txtSettings, Global.font_futura_bt);
		CH.setTypeFace(_txtAbout, Global.font_futura_bt);

		System.err.println(_context.getClass().getName());
		if (_context.getClass().getName()
				.equalsIgnoreCase("com.ec.zeeme.MainActivity")) {
		} else if (_context.getClass().getName()
				.equalsIgnoreCase("com.ec.zeeme.ProfileActivity")) {
		}

		if (CH.getPreference(R.string.member_id, R.string.member_id)
				.equalsIgnoreCase(
						_context.getResources().getString(R.string.member_id))) {
		}

		// If the member_id preference equals the R.string.member_id resource text, this opens
		// LoginActivity. Otherwise it opens CameraActivity, unless cameraon is already set, in
		// which case it only closes the menu. A NullPointerException anywhere in these steps falls
		// back to LoginActivity.
		_txtCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (CH.getPreference(R.string.member_id, R.string.member_id)
							.equalsIgnoreCase(
									_context.getResources().getString(
											R.string.member_id))) {
						CH.startActivity(com.sylenia.signatureselfies.LoginActivity.class);
						_activity.finish();
						popWindow.dismiss();
					} else {
						if (CameraActivity.cameraon == true) {
							popWindow.dismiss();
						} else {
							CH.startActivity(com.sylenia.signatureselfies.CameraActivity.class);
							_activity.finish();
							popWindow.dismiss();
						}
					}
				} catch (NullPointerException e) {
					CH.startActivity(com.sylenia.signatureselfies.LoginActivity.class);
					_activity.finish();
					popWindow.dismiss();
				}
			}
		});

		_txtGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records both a button-press event and an app view before leaving the screen.
				mGaTracker.send(
						MapBuilder.createEvent("Menu Screen",
								"button_press", "GalleryButtonClicked", null)
								.set("&sc", "start").build());
				mGaTracker.set("&cd", "GalleryOpened");
				mGaTracker.send(MapBuilder.createAppView()
						.set(Fields.customDimension(1), "Premium").build());

				// Clearing cameraon means a later camera tap launches CameraActivity instead of
				// only closing the menu.
				if (CameraActivity.cameraon == true) {
					CameraActivity.cameraon = false;

				}
				CH.startActivity(com.sylenia.signatureselfies.LiveFeedsScreen.class);
				_activity.finish();
				popWindow.dismiss();
			}
		});

		_txtAbout.setOnClickListener(new View.OnClickListener() {

			@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
			@Override
			public void onClick(View v) {
				mGaTracker.set("&cd", "AboutScreen");
				mGaTracker.send(MapBuilder.createAppView()
						.set(Fields.customDimension(1), "Premium").build());
				// This handler dismisses the popup before starting AboutUSActivity; the settings
				// handler dismisses it after.
				popWindow.dismiss();
				if (CameraActivity.cameraon == true) {
					CameraActivity.cameraon = false;
				}
				CH.startActivity(com.sylenia.signatureselfies.AboutUSActivity.class);
				_activity.finish();
			}
		});

		_txtSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGaTracker.set("&cd", "SettingsScreen");
				mGaTracker.send(MapBuilder.createAppView()
						.set(Fields.customDimension(1), "Premium").build());
				if (CameraActivity.cameraon == true) {
					CameraActivity.cameraon = false;
				}
				CH.startActivity(com.sylenia.signatureselfies.SettingsActivity.class);
				_activity.finish();
				popWindow.dismiss();
			}
		});

		// If a NullPointerException occurs, this opens LandingScreenActivity instead of
		// KasbyTipsActivity.
		_txtKasbyTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					popWindow.dismiss();
					mGaTracker.set("&cd", "KasbyTipsScreen");
					mGaTracker.send(MapBuilder.createAppView()
							.set(Fields.customDimension(1), "Premium").build());
					if (CameraActivity.cameraon == true) {
						CameraActivity.cameraon = false;

					}
					CH.startActivity(com.sylenia.signatureselfies.KasbyTipsActivity.class);
					_activity.finish();
				} catch (NullPointerException e) {
					CH.startActivity(com.sylenia.signatureselfies.LandingScreenActivity.class);
					_activity.finish();
				}
			}
		});

		return true;
	}

	/**
	 * Returns true only when a popup was showing and has just been dismissed. It returns false if
	 * the popup is already hidden, or if initiateOptionsMenu has not run yet, in which case the
	 * null popWindow throws and the exception is caught.
	 */
	public Boolean dismissPopUpwindow() {
		try {
			if (popWindow.isShowing()) {
				popWindow.dismiss();
				return true;
			}
		} catch (NullPointerException e) {
		}

		return false;
	}

	public class JavaScriptInterface {
		// Replaces the outer menu's context with the given one
		JavaScriptInterface(Context c) {
			_context = c;
		}

	}
}
