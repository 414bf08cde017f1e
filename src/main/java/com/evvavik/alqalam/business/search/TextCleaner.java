package com.evvavik.alqalam.business.search;

/**
 * Cleans a query typed by the user before it is used as a regular expression and in a LIKE
 * pattern.
 */
public class TextCleaner {

	/**
	 * Drops combining marks and tatweel, turns regex and LIKE syntax characters into spaces and
	 * folds white space, so the words split cleanly. Never returns null.
	 */
	public static String cleanText(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("[\\p{M}\u0640]", "")
				.replaceAll("[\\\\^$.|?*+()\\[\\]{}%_'\"]", " ")
				.replaceAll("\\s+", " ")
				.trim();
	}
}
