/*
 * Shows an ABOUT screen that loads a remote page into a transparent WebView, with JavaScript
 * enabled and the cache cleared, and keeps all link navigation inside that view. An option image
 * opens or closes a popup menu through OptionMenuActivity, using a static flag shared by every
 * instance. Pressing back starts LandingScreenActivity through ContextHelper and then finishes
 * this activity.
 */
package com.sylenia.signatureselfies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.sylenia.signatureselfies.guihelper.ContextHelper;

@SuppressLint("SetJavaScriptEnabled")
public class AboutUSActivity extends Activity {

	WebView WebViewForZee ;
	private ImageView _imgOptionView = null;
	/**
	 * Because this flag is static, the menu state carries over between instances; true means the
	 * next tap opens the menu.
	 */
	static Boolean popUp = true;
	static Boolean popUpSearch = true;
	OptionMenuActivity OM;
	Context ctx = this;
	TextView text;
	ContextHelper CH;

	String url = "https://app.example/about.php" + "?is_app=android";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OM = new OptionMenuActivity(this,this);
		CH = new ContextHelper (this,this);
		setContentView(R.layout.about_pop);
		_imgOptionView = (ImageView) findViewById(R.id.imgOption);

		WebViewForZee = (WebView) findViewById(R.id.webview);

		text = (TextView)findViewById(R.id.textView1);
		text.setText("ABOUT");

		WebSettings webSettings = WebViewForZee.getSettings();
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		WebViewForZee.setWebChromeClient(new WebChromeClient());
		// Passing true also removes cached disk files, so each onCreate fetches the page fresh.
		WebViewForZee.clearCache(true);
		WebViewForZee.setBackgroundColor(Color.TRANSPARENT);

		WebViewForZee.getSettings().setJavaScriptEnabled(true);
		WebViewForZee.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebViewForZee.setWebViewClient(new IplWebViewClient());
		// Before Jelly Bean MR1 a page could reach any public method of the bridge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			WebViewForZee.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		WebViewForZee.loadUrl(url);
		WebViewForZee.refreshDrawableState();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(ctx, "YOUR_FACEBOOK_APP_ID");
		this._imgOptionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each tap flips popUp, so taps alternate between opening and dismissing the menu.
				if(popUp){
				popUp = false;
					OM.initiateOptionsMenu();
				}
				else{
					popUp = true;
					OM.dismissPopUpwindow();
				}
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("Test HTML5:-", "onDestroy Called...");
		WebViewForZee.reload();
	}
	
	@Override 
    public void onBackPressed() {
		super.onBackPressed();
		CH.startActivity(LandingScreenActivity.class);
		finish();
	}
	
	private class IplWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps every followed link inside
			// this WebView instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}
	}

	public class JavaScriptInterface {

		JavaScriptInterface(Context context) {
			// This sets the enclosing activity's ctx field; onCreate passes this, so the value
			// does not change.
			ctx = context;
		}
	}
}
