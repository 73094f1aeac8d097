/*
 * Drives the app's screens through Robolectric. It starts the launcher activity, opens the options
 * pop-up and checks which activity each entry starts. It checks the titles and URLs of the About
 * and Privacy Policy pages and where their back press leads, and that a boot broadcast starts
 * GetGoalsService. Navigation is read from ShadowApplication, whose getNextStartedActivity returns
 * and removes the next started intent. LandingScreenActivity.popUp and CameraActivity.cameraon are
 * static and outlive a single test, so setUp resets them and pick sets popUp again before every
 * tap.
 */
package com.sylenia.signatureselfies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylenia.signatureselfies.guihelper.ContextHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LandingScreenActivity.popUp = true;
		CameraActivity.cameraon = false;
	}

	/**
	 * Starts whatever activity the manifest marks as launcher, so the cast fails if that is not
	 * LandingScreenActivity.
	 */
	LandingScreenActivity startFromLauncher() throws ClassNotFoundException {
		return (LandingScreenActivity) Start.launch(app);
	}

	/**
	 * Clicking imgOption toggles the menu, so a second tap closes it; the latest pop-up the
	 * application shadow recorded is returned.
	 */
	PopupWindow tapOptions(Activity screen) {
		screen.findViewById(R.id.imgOption).performClick();
		return shadowOf(app).getLatestPopupWindow();
	}

	/**
	 * Null when no activity was started since the last read.
	 */
	String nextScreen() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void launcherScreenOptionsButtonOpensAndClosesMenu() throws ClassNotFoundException {
		LandingScreenActivity landing = startFromLauncher();
		assertEquals("Signature Selfies", ((TextView) landing.findViewById(R.id.textView1)).getText().toString());
		PopupWindow menu = tapOptions(landing);
		assertTrue(menu.isShowing());
		assertNotNull(menu.getContentView().findViewById(R.id.options_camera));
		tapOptions(landing);
		assertFalse(menu.isShowing());
	}

	@Test
	public void aboutShowsPageAndBackOpensLanding() {
		AboutUSActivity about = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
		assertEquals("ABOUT", ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		WebView page = (WebView) about.findViewById(R.id.webview);
		assertEquals("https://app.example/about.php?is_app=android", shadowOf(page).getLastLoadedUrl());
		assertNotNull(shadowOf(page).getJavascriptInterface("Android"));
		// Back must start LandingScreenActivity explicitly, not just close About.
		about.onBackPressed();
		assertEquals(LandingScreenActivity.class.getName(), nextScreen());
	}

	@Test
	public void privacyPolicyOpensFromSettingsAndBackReturnsThere() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PrivacyPolicy.class.getName(), opened.getComponent().getClassName());
		// Built from the intent Settings sent, so the policy screen gets the same extras as in the
		// app.
		PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, opened).setup().get();
		assertEquals("PRIVACY POLICY", ((TextView) policy.findViewById(R.id.textView1)).getText().toString());
		assertEquals("https://policy.example/privacy-policy.php?is_app=android",
				shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
		policy.onBackPressed();
		assertEquals(SettingsActivity.class.getName(), nextScreen());
	}

	/**
	 * Opens the menu, taps one entry, expects the menu closed and returns the class of the
	 * activity started, or null.
	 */
	String pick(LandingScreenActivity landing, int option) {
		LandingScreenActivity.popUp = true;
		PopupWindow menu = tapOptions(landing);
		menu.getContentView().findViewById(option).performClick();
		assertFalse(menu.isShowing());
		return nextScreen();
	}

	@Test
	public void optionsMenuOpensEachScreen() throws ClassNotFoundException {
		LandingScreenActivity landing = startFromLauncher();
		// Without a stored member_id the camera entry must lead to LoginActivity; once one is
		// saved it opens CameraActivity, and with cameraon set it starts nothing.
		assertEquals(LoginActivity.class.getName(), pick(landing, R.id.options_camera));
		new ContextHelper(landing).savePrefrence(R.string.member_id, "42");
		assertEquals(CameraActivity.class.getName(), pick(landing, R.id.options_camera));
		CameraActivity.cameraon = true;
		assertNull(pick(landing, R.id.options_camera));
		assertEquals(LiveFeedsScreen.class.getName(), pick(landing, R.id.options_gallery));
		// Opening the gallery must clear cameraon.
		assertFalse(CameraActivity.cameraon);
		assertEquals(KasbyTipsActivity.class.getName(), pick(landing, R.id.options_kasby_tips));
		assertEquals(AboutUSActivity.class.getName(), pick(landing, R.id.options_about));
		assertEquals(SettingsActivity.class.getName(), pick(landing, R.id.options_settings));
	}

	@Test
	public void bootStartsGetGoalsService() throws InterruptedException {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the broadcast once on the main looper, then polls up to 50 times, 100 ms apart,
		// since the service start need not happen during that run.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = null;
		for (int i = 0; i < 50 && started == null; i++) {
			Thread.sleep(100);
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals(GetGoalsService.class.getName(), started.getComponent().getClassName());
	}
}
