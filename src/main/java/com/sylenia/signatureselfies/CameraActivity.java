/*
 * An Activity that here only holds the static cameraon flag, which starts false.
 */
package com.sylenia.signatureselfies;

import android.app.Activity;

public class CameraActivity extends Activity {

	/** Set while the camera screen is open, so the menu's Camera entry only closes the menu. */
	static boolean cameraon = false;
}
