/*
 * Stand-in for Google Play services' ConnectionResult: why a client could not connect (this
 * stand-in's clients always connect).
 */
package com.google.android.gms.common;

/**
 * Empty here; the Play services class carries an error code and a resolution.
 */
public class ConnectionResult {
}
