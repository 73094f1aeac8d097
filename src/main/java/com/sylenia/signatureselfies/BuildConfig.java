package com.sylenia.signatureselfies;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
