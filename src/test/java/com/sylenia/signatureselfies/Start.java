/*
 * Launches the app's launcher activity under Robolectric the way the home screen would, then
 * prints the first screen's view tree, one line per view, indented two spaces per level.
 * ScreensTest uses launch too, so both start from whatever activity the manifest resolves.
 */
package com.sylenia.signatureselfies;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as the launcher does and prints what its first screen shows:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Resolves the manifest's MAIN/LAUNCHER activity through the package manager and starts it. */
	static Activity launch(Application app) throws ClassNotFoundException {
		// setPackage limits resolution to this app, so a launcher activity from another package
		// cannot be picked.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// resolveActivity gives null when the manifest declares no matching activity, and this
		// line then throws a NullPointerException.
		String screen = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		// The same MAIN intent is handed to the activity, so it sees what a launcher start
		// carries.
		return Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), main).setup().get();
	}

	@Test
	public void start() throws ClassNotFoundException {
		Activity screen = launch(RuntimeEnvironment.getApplication());
		System.out.println("Started " + screen.getClass().getName());
		print(screen.findViewById(android.R.id.content), "");
	}

	static void print(View view, String indent) {
		// Text views show their text in quotes, image views their content description in brackets
		// and web views their URL, e.g. TextView "Signature Selfies".
		String shows = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view instanceof ImageView ? " [" + view.getContentDescription() + "]"
				: view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
		System.out.println(indent + view.getClass().getSimpleName() + shows);
		// WebView is a ViewGroup, but its internal children are not printed.
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
