/*
 * Accepts a text insertion only if every inserted character is a digit, parenthesis, '<', '>',
 * '&', '.' or '-'.
 */
package com.tms.android.filters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		String regex = "[()0123456789><&.-]*";
		int sameStart = start;

		// Is the input allowed?
		while (sameStart < end) {

			String strValue = String.valueOf(source.charAt(sameStart));
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(strValue);
			// One bad character, such as the 'a' in a pasted "1a", discards the entire insertion
			// rather than just that character.
			if (!m.matches())
				return "";
			++sameStart;
		}

		return null;
	}
}
