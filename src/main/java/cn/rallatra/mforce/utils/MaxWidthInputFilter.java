/*
 * Input filter that caps text by a weighted width rather than by character count, using the
 * per-character weights from NetworkUtils2. It trims inserted text to what fits and shows a
 * reusable toast when anything is cut.
 */
package cn.rallatra.mforce.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

public final class MaxWidthInputFilter implements InputFilter {
	private Toast toast;
	private Context context;
	/**
	 * Zero until set. Only the byte constructor or setMaxWidth gives it a value.
	 */
	private int maxWidth;
	private String warningText;

	public MaxWidthInputFilter(Context context) {
		this.context = context;
	}

	public MaxWidthInputFilter(Context context, byte type) {
		this.context = context;
		// The type argument is not read; this constructor only sets a limit of 32 units.
		maxWidth = 32;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setWarningText(String warningText) {
		this.warningText = warningText;
	}

	@Override
	public final CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		CharSequence originSource = source;
		if (source.length() > 0) {
			int currentCharCount = 0;
			// Only the text outside the replaced range counts toward the width.
			if (dstart > 0) {
				CharSequence destSequence = dest.subSequence(0, dstart);
				currentCharCount = NetworkUtils2.getTextCharCodeCount(destSequence);
			}
			if (dend < dest.length()) {
				currentCharCount += NetworkUtils2.getTextCharCodeCount(
						dest.subSequence(dend, dest.length()));
			}
			int sourceCharCount = 0;
			int len = source.length();
			for (int i = 0; i < len; i++) {
				char sourceChar = source.charAt(i);
				// Characters are kept while the running total stays below maxWidth, and the one
				// landing exactly on it is also kept before scanning stops. Example: limit 10, 8
				// units already present, inserting three 1-unit characters gives 9 (kept), then 10
				// (kept, stop), so the third is cut. A 2-unit character at 9 would reach 11 and be
				// cut.
				if ((currentCharCount += NetworkUtils2.getCharCodeCount(sourceChar)) < maxWidth) {
					sourceCharCount++;
				} else {
					if (currentCharCount == maxWidth) {
						sourceCharCount++;
					}
					break;
				}
			}
			if (sourceCharCount != len) {
				if (warningText != null) {
					// The toast is created once and later reused with new text, so repeated
					// overflows do not stack several toasts.
					if (toast == null) {
						toast = UiUtils.makeToastWithText(context, warningText,
								Toast.LENGTH_SHORT);
					} else {
						toast.setText(warningText);
					}
					toast.show();
				}
			}
			// Returning source unchanged accepts it, a prefix keeps only what fits, and "" rejects
			// the whole insertion.
			if (sourceCharCount > 0) {
				if (sourceCharCount != len) {
					originSource = originSource.subSequence(0, sourceCharCount);
				}
			} else {
				originSource = "";
			}
		}
		return originSource;
	}
}
