package cn.rallatra.android.framework.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into Latin runs, single Chinese characters with their pinyin (upper case, as
 * "ZHANG"), and other runs. Pinyin comes from the platform's Han-Latin transliteration.
 */
public final class SegmentParser {
	private static SegmentParser instance;

	private final Transliterator transliterator;

	private SegmentParser() {
		Transliterator t = null;
		try {
			// The Names variant reads characters as in personal names, Latin-Ascii strips the tone
			// marks, and Any-Upper gives "ZHANG".
			t = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
		} catch (RuntimeException e) {
			LogUtil.error("SegmentParser", "Han-Latin is not available.", e);
		}
		// When the rule is missing this stays null, and Han characters then join UNKNOWN runs
		// instead of becoming PINYIN segments.
		transliterator = t;
	}

	public static synchronized SegmentParser getInstance() {
		if (instance == null) {
			instance = new SegmentParser();
		}
		return instance;
	}

	/**
	 * Tests a single UTF-16 unit, so a Han character outside the BMP arrives as two surrogates and
	 * lands in an UNKNOWN run.
	 */
	static boolean isHan(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}

	static boolean isLatin(char c) {
		// Any ASCII character counts, including digits, spaces and punctuation.
		return c < 0x80;
	}

	/**
	 * Null or empty text gives an empty list.
	 */
	public ArrayList<Segment> parse(String input) {
		// For example, "Li张" gives LATIN "Li" and PINYIN "张" with target "ZHANG".
		ArrayList<Segment> segments = new ArrayList<Segment>();
		if (input == null || input.length() == 0) {
			return segments;
		}
		StringBuilder run = new StringBuilder();
		int runType = 0;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (isHan(c) && transliterator != null) {
				if (run.length() > 0) {
					segments.add(new Segment(runType, run.toString(), run.toString()));
					run.setLength(0);
				}
				String source = String.valueOf(c);
				String target = transliterator.transliterate(source).trim();
				// No reading, or the character coming back unchanged, gives a one-character
				// UNKNOWN segment.
				if (target.length() == 0 || target.equals(source)) {
					segments.add(new Segment(Segment.UNKNOWN, source, source));
				} else {
					segments.add(new Segment(Segment.PINYIN, source, target));
				}
				runType = 0;
				continue;
			}
			int type = isLatin(c) ? Segment.LATIN : Segment.UNKNOWN;
			// A switch between ASCII and other characters closes the run: "a1é" gives LATIN "a1"
			// and UNKNOWN "é".
			if (run.length() > 0 && type != runType) {
				segments.add(new Segment(runType, run.toString(), run.toString()));
				run.setLength(0);
			}
			runType = type;
			run.append(c);
		}
		if (run.length() > 0) {
			segments.add(new Segment(runType, run.toString(), run.toString()));
		}
		return segments;
	}
}
