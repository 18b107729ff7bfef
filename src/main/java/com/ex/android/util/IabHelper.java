/*
 * Maps an in-app billing response code to a text of the form "code:description", by array index.
 */
package com.ex.android.util;

/**
 * In-app billing helper: only the description of the billing response codes is used here.
 */
public class IabHelper {
	private static final String[] RESPONSE_DESCRIPTIONS = {
		"0:OK",
		"1:User Canceled",
		"2:Service Unavailable",
		"3:Billing Unavailable",
		"4:Item unavailable",
		"5:Developer Error",
		"6:Error",
		"7:Item Already Owned",
		"8:Item not owned",
	};

	/**
	 * Returns a human-readable description for the given response code, or a plain one for an
	 * unknown code.
	 */
	public static String getResponseDesc(int code) {
		// Negative or too-large codes get a generated text, e.g. 9 gives "9:Unknown response
		// code".
		if (code < 0 || code >= RESPONSE_DESCRIPTIONS.length) {
			return code + ":Unknown response code";
		}
		return RESPONSE_DESCRIPTIONS[code];
	}
}
