/*
 * Rejects a whole text insertion if any of its characters is outside a fixed set of digits,
 * letters and symbols, and otherwise accepts it unchanged.
 */
package com.tms.android.filters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		String regex = "[ 0123456789:apmAPM><&=TtNnYyEe\\-\\+\\|/]*";
		int sameStart = start;

		// Is the input allowed?
		while (sameStart < end) {

			String strValue = String.valueOf(source.charAt(sameStart));
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(strValue);
			if (!m.matches())
				return "";
			++sameStart;
		}

		// Returning null keeps the input as typed, and an empty insertion (start == end) skips the
		// loop and is accepted.
		return null;
	}

}
