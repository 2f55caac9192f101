/*
 * Shortens long text for list rows by cutting out its middle.
 */
package com.gooclinet.adapter;

public class StringUtil {
	private static final int MAX_LENGTH = 24;

	/** The text, cut in the middle with "..." when it is longer than a list row shows. */
	public static String ellipesize(String text) {
		if (text == null || text.length() <= MAX_LENGTH) {
			return text;
		}
		// half is (24 - 3) / 2 = 10. A 30-character text keeps its first 10 and last 11 characters
		// around "...", 24 characters in all.
		int half = (MAX_LENGTH - 3) / 2;
		return text.substring(0, half) + "..." + text.substring(text.length() - (MAX_LENGTH - 3 - half));
	}
}
