/*
 * Produces the signature that requests to the server carry as their hash parameter. Parameters are
 * sorted by name through a TreeMap, so the result does not depend on the caller's map order. They
 * are then joined and passed through an HMAC keyed with the host app's secret resource.
 */
package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.util.Base64;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters for the Notiphi server.
 */
public class HashUtil {

	/**
	 * HMAC-SHA256 of "name=value" pairs sorted by name and joined by "&", keyed by the host app's
	 * string resource notiphi_app_secret, Base64 encoded (DEFAULT, so it ends with "\n").
	 */
	public static String generateHash(Context context, Map<String, String> params) {
		String secret = context.getResources().getString(context.getResources().getIdentifier("notiphi_app_secret", "string", context.getPackageName()));
		StringBuilder message = new StringBuilder();
		// For example, {uuid=d, apptoken=t} becomes "apptoken=t&uuid=d". Values are not escaped,
		// so a value holding & or = changes the joined text, and a null value is appended as
		// "null".
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			// The separator goes before every pair but the first, so no trailing & is left.
			if (message.length() > 0) {
				message.append('&');
			}
			message.append(param.getKey()).append('=').append(param.getValue());
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
			return Base64.encodeToString(mac.doFinal(message.toString().getBytes("UTF-8")), Base64.DEFAULT);
		} catch (Exception e) {
			// HmacSHA256 and UTF-8 are always present.
			throw new RuntimeException(e);
		}
	}
}
