/*
 * An Activity with no behavior of its own beyond Activity's.
 */
package com.sylenia.signatureselfies;

import android.app.Activity;

public class KasbyTipsActivity extends Activity {
}
