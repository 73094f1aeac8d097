/*
 * Stand-in for the Facebook SDK's FacebookError: an error that the Graph API answers.
 */
package com.sylenia.signatureselfies;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
