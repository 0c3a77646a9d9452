package cn.rallatra.mforce.widget.common.span;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import cn.soldalix.mforce.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the links of a text clickable: web addresses open in the browser, and a phone number asks
 * whether to dial it (DialogClickListener dials). Each phone number gets its own span.
 */
public final class EmojiParser extends ClickableSpan {

	private static final Pattern URL_PATTERN = Pattern.compile(
			"(https?://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+", Pattern.CASE_INSENSITIVE);
	/** 7 to 12 digits, optionally with a leading "+", not inside a longer digit run. */
	private static final Pattern PHONE_PATTERN = Pattern.compile("(?<![0-9])\\+?[0-9][0-9\\-]{5,14}[0-9](?![0-9])");

	final Context context;
	final String number;

	private EmojiParser(Context context, String number) {
		this.context = context;
		this.number = number;
	}

	/**
	 * Adds the link spans to the builder itself, from index start on, and returns the builder.
	 */
	public static CharSequence parse(Context context, SpannableStringBuilder builder, int start) {
		if (start < 0) {
			start = 0;
		}
		// Matcher.find(int) throws for a start past the end.
		if (start >= builder.length()) {
			return builder;
		}
		// Matched on a String copy; setting spans does not change the characters, so offsets stay
		// valid in the builder.
		String text = builder.toString();
		Matcher urls = URL_PATTERN.matcher(text);
		int urlEnd = -1;
		if (urls.find(start)) {
			do {
				String url = urls.group();
				if (url.regionMatches(true, 0, "www.", 0, 4)) {
					url = "http://" + url;
				}
				builder.setSpan(new URLSpan(url), urls.start(), urls.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				urlEnd = Math.max(urlEnd, urls.end());
			} while (urls.find());
		}
		Matcher phones = PHONE_PATTERN.matcher(text);
		if (phones.find(start)) {
			do {
				// Dashes are dropped: "012-345-6789" is kept as 0123456789.
				String digits = phones.group().replace("-", "");
				// Digits inside a web address belong to the address.
				if (builder.getSpans(phones.start(), phones.end(), URLSpan.class).length > 0
						|| digits.length() < 7 || digits.length() > 13) {
					// continue in a do-while still evaluates the condition, so the next match is
					// tried.
					continue;
				}
				// Each number gets its own span holding its dash-free digits for dialing.
				builder.setSpan(new EmojiParser(context, digits), phones.start(), phones.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} while (phones.find());
		}
		return builder;
	}

	@Override
	public void onClick(View widget) {
		new AlertDialog.Builder(context)
				.setMessage(number)
				.setPositiveButton(R.string.confirm, new DialogClickListener(this))
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
