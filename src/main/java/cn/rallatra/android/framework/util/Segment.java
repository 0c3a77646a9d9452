package cn.rallatra.android.framework.util;

/**
 * One run of a text split by SegmentParser: LATIN and UNKNOWN runs keep their source text,
 * a PINYIN segment is one Chinese character with its pinyin as target.
 */
public class Segment {
	/**
	 * Type codes start at 1, and a returned segment never has type 0.
	 */
	public static final int LATIN = 1;
	public static final int PINYIN = 2;
	public static final int UNKNOWN = 3;

	public int type;
	public String source;
	public String target;

	public Segment() {
	}

	public Segment(int type, String source, String target) {
		this.type = type;
		this.source = source;
		this.target = target;
	}
}
