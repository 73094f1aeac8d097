/*
 * Stand-in for the Facebook SDK's Session: one active session; closing it clears nothing, as no token is kept.
 */
package com.facebook;

public class Session {

	private static final Session activeSession = new Session();

	public static Session getActiveSession() {
		// Never null here, while the SDK gives null when no session is active.
		return activeSession;
	}

	public void closeAndClearTokenInformation() {
	}

	public void close() {
	}
}
