/*
 * Wraps each search-pattern match in HTML-derived text in red font tags, then cuts long results to
 * about 100 characters either side of the first match.
 */
package com.evvavik.alqalam.business.search;

import android.text.Html;
import android.text.SpannableString;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextReformat {

	public static CharSequence getSubStringColored(String searchText, String colored) {
		String res = Html.fromHtml(colored) + "";
		int start = searchText != null ? res.indexOf(searchText) : -1;
		if (searchText != null && !searchText.equals("")) {
			// searchText is compiled as a regex, so dots or brackets in it act as pattern syntax.
			Pattern query = Pattern.compile(searchText);
			Matcher matcher = query.matcher(res);
			while (matcher.find()) {
				try {
					res = matcher.replaceAll("<font color='red'>$0</font>");
				} catch (IllegalStateException e) {
					Log.d("Error : ", e.getMessage());
				}
			}
		}

		SpannableString txt = new SpannableString(res);
		CharSequence result = txt;
		if (txt.length() > 100) {
			// Example: a first match at 250 keeps tagged characters 150 to 350, and no match (-1)
			// keeps 0 to 100.
			int s = start - 100;
			if (s < 0) s = 0;
			int e = start + 100;
			if (e > res.length()) e = res.length();
			result = txt.subSequence(s, e);
		}

		return result;
	}
}
