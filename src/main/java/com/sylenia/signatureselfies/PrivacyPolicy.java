/*
 * Shows the privacy policy web page inside a WebView, using the about_pop layout with its title
 * changed. The option image toggles the shared OptionMenuActivity popup, and the back button
 * returns to SettingsActivity.
 */
package com.sylenia.signatureselfies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.sylenia.signatureselfies.guihelper.ContextHelper;

@SuppressLint("SetJavaScriptEnabled")
public class PrivacyPolicy extends Activity {

	WebView WebViewForZee;
	Context context = this;
	private ImageView _imgOptionView = null;
	/**
	 * Static, so the toggle state survives across instances. If the popup closes some other way,
	 * the next tap calls dismissPopUpwindow instead of opening the menu, and only the tap after
	 * that opens it.
	 */
	static Boolean popUp = true, popUpSearch = true;
	OptionMenuActivity OM;
	ContextHelper CH;
	TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OM = new OptionMenuActivity(this, this);
		CH = new ContextHelper(this, this);
		setContentView(R.layout.about_pop);
		_imgOptionView = (ImageView) findViewById(R.id.imgOption);
		WebViewForZee = (WebView) findViewById(R.id.webview);
		text = (TextView) findViewById(R.id.textView1);
		text.setText("PRIVACY POLICY");
		WebSettings webSettings = WebViewForZee.getSettings();
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		WebViewForZee.clearCache(true);
		WebViewForZee.setBackgroundColor(Color.TRANSPARENT);
		WebViewForZee.getSettings().setJavaScriptEnabled(true);
		WebViewForZee.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The client loads each clicked link itself and returns true, keeping navigation inside
		// this WebView instead of handing it to another app.
		WebViewForZee.setWebViewClient(new IplWebViewClient());
		WebViewForZee.loadUrl("https://policy.example/privacy-policy.php?is_app=android");
		WebViewForZee.refreshDrawableState();
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppEventsLogger.activateApp(context, "YOUR_FACEBOOK_APP_ID");
		// The listener is attached on every resume, replacing the previous one.
		_imgOptionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popUp) {

					popUp = false;
					OM.initiateOptionsMenu();
				} else {
					popUp = true;

					OM.dismissPopUpwindow();
				}
			}
		});
	}

	private class IplWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("Test HTML5:-", "onDestroy Called...");
		// Reloads the page each time the screen is paused.
		WebViewForZee.reload();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen, and SettingsActivity is then started in its
		// place.
		super.onBackPressed();
		CH.startActivity(SettingsActivity.class);
		finish();
	}

}
