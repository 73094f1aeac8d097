/*
 * Uses a single TextView as the whole screen; tapping it starts the PrivacyPolicy screen through
 * ContextHelper.
 */
package com.sylenia.signatureselfies;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylenia.signatureselfies.guihelper.ContextHelper;

/**
 * Settings: its entry opens the privacy policy.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Declared final so the click listener below can capture it.
		final ContextHelper CH = new ContextHelper(this, this);
		TextView privacyPolicy = new TextView(this);
		privacyPolicy.setText(R.string.privacy_policy);
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CH.startActivity(PrivacyPolicy.class);
			}
		});
		setContentView(privacyPolicy);
	}
}
