/*
 * Stand-in for the Facebook SDK's DialogError: the sign-in dialog failed to load. The stand-in's
 * dialog never fails, so nothing raises it.
 */
package com.sylenia.signatureselfies;

public class DialogError extends Throwable {
}
