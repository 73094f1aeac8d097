/*
 * Constants shared across screens: the menu font's asset path and the Facebook app id.
 */
package com.sylenia.signatureselfies.guihelper;

public class Global {
	/** Asset path of the menu font. */
	public static final String font_futura_bt = "fonts/futura_bt.ttf";
	public static final String fb_appid = "YOUR_FACEBOOK_APP_ID";
}
