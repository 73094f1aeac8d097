/*
 * Shows the about_pop layout with the app name, and toggles the option menu from the options
 * image. Whether the menu is open is tracked in popUp.
 */
package com.sylenia.signatureselfies;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The launcher screen: the app's name and the options button that opens and closes the menu.
 */
public class LandingScreenActivity extends Activity {

	private ImageView _imgOptionView = null;
	/**
	 * Static, so the state outlives this activity instance; true means the next tap opens the
	 * menu.
	 */
	static Boolean popUp = true;
	OptionMenuActivity OM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before setContentView, with this activity passed as both context and activity.
		OM = new OptionMenuActivity(this, this);
		setContentView(R.layout.about_pop);
		_imgOptionView = (ImageView) findViewById(R.id.imgOption);
		((TextView) findViewById(R.id.textView1)).setText(R.string.app_name);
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
}
