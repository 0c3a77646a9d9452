/*
 * Rejects inserted text starting with '0' at the field's start, and any other text unless all
 * digits; e.g. "0" before "5" is dropped, after it kept.
 */
package cn.rallatra.mforce.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

final class NumberInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		if (source.length() > 0) {
			if (source.charAt(0) == '0') {
				if (dstart == 0) {
					source = "";
				}
			} else {
				if (!Pattern.matches("[0-9]+", source)) {
					source = "";
				}
			}
		}
		return source;
	}
}
