package cn.rallatra.android.framework.util;

/**
 * Segment of LegacySegmentParser, with the same meaning as Segment.
 */
public class LegacySegment {
	/**
	 * Takes the values Segment.LATIN, PINYIN or UNKNOWN.
	 */
	public int type;
	public String source;
	public String target;

	public LegacySegment(int type, String source, String target) {
		this.type = type;
		this.source = source;
		this.target = target;
	}
}
