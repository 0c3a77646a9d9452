package cn.rallatra.mforce.widget.common.imfooter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import cn.soldalix.mforce.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows smiley texts (the items of emotion_texts_zh, such as "[Smile]") as their icons. The icon
 * of smiley n is the drawable "smiley_n"; a smiley without such a drawable stays as text.
 */
public final class FooterSpanner {

	private static FooterSpanner instance;

	private final Context context;
	/** Smiley text to its index in emotion_texts_zh. */
	private final HashMap<String, Integer> smileyIndex = new HashMap<String, Integer>();
	private final Pattern smileyPattern;

	private FooterSpanner(Context context) {
		this.context = context;
		String[] texts = context.getResources().getStringArray(R.array.emotion_texts_zh);
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < texts.length; i++) {
			// A repeated text keeps the index of its last occurrence.
			smileyIndex.put(texts[i], i);
			if (regex.length() > 0) {
				regex.append('|');
			}
			// Quoted because smiley texts hold regex characters such as "[" and "]".
			regex.append(Pattern.quote(texts[i]));
		}
		// With no smiley texts the pattern matches nothing.
		smileyPattern = Pattern.compile(regex.length() > 0 ? regex.toString() : "(?!)");
	}

	/**
	 * One spanner per application context; a new application gets a new one.
	 */
	public static synchronized FooterSpanner getInstance(Context context) {
		// The static instance holds the application context, not the caller's, so a short-lived
		// activity is not kept alive by it.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != appContext) {
			instance = new FooterSpanner(appContext);
		}
		return instance;
	}

	/**
	 * Drawable id of the smiley at the given index in emotion_texts_zh, 0 when there is none.
	 */
	public final int getSmileyIcon(int index) {
		return context.getResources().getIdentifier("smiley_" + index, "drawable", context.getPackageName());
	}

	public final boolean isSmiley(String text) {
		return smileyIndex.containsKey(text);
	}

	/**
	 * Text with every smiley text that has an icon shown as that icon.
	 */
	public final CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		return parse(builder, 0);
	}

	public final CharSequence toSpannable(String text) {
		// Null shows as empty text.
		return addSmileySpans(text == null ? "" : text);
	}

	/**
	 * Adds the smiley icons to the builder itself, from index start on, and returns the builder.
	 */
	public final CharSequence parse(SpannableStringBuilder builder, int start) {
		if (start < 0) {
			start = 0;
		}
		Matcher matcher = smileyPattern.matcher(builder);
		// Matcher.find(int) throws for a start past the end, so such a start returns the builder
		// unchanged.
		if (start > builder.length() || !matcher.find(start)) {
			return builder;
		}
		// 20 dp in pixels: at density 1.5 the icon is 30 px square.
		int textSize = (int) (context.getResources().getDisplayMetrics().density * 20);
		// ImageSpan leaves the characters unchanged, so the matcher can keep running over the
		// builder it is decorating.
		do {
			Integer index = smileyIndex.get(matcher.group());
			int icon = index != null ? getSmileyIcon(index) : 0;
			if (icon != 0) {
				Drawable drawable = context.getResources().getDrawable(icon);
				drawable.setBounds(0, 0, textSize, textSize);
				// Exclusive at both ends, so text typed right next to a smiley is not drawn as
				// part of its icon.
				builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} while (matcher.find());
		return builder;
	}
}
