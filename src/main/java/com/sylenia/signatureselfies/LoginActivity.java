/*
 * An Activity that only holds the static fbpresent flag, which starts false.
 */
package com.sylenia.signatureselfies;

import android.app.Activity;

public class LoginActivity extends Activity {

	/** Set when the user signed in through the Facebook SDK's Session. */
	static boolean fbpresent = false;
}
