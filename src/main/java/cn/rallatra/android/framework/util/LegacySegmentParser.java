package cn.rallatra.android.framework.util;

import java.util.ArrayList;

/**
 * The parser used before API 11; it splits text the same way as SegmentParser.
 */
public final class LegacySegmentParser {
	private static LegacySegmentParser instance;

	private LegacySegmentParser() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LegacySegmentParser getInstance() {
		if (instance == null) {
			instance = new LegacySegmentParser();
		}
		return instance;
	}

	public ArrayList<LegacySegment> parse(String input) {
		ArrayList<LegacySegment> result = new ArrayList<LegacySegment>();
		// Each Segment is copied field by field into a new LegacySegment.
		for (Segment s : SegmentParser.getInstance().parse(input)) {
			result.add(new LegacySegment(s.type, s.source, s.target));
		}
		return result;
	}
}
