package cn.rallatra.android.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.rallatra.mforce.MForceTestRunner;

/** The pinyin split that contact sort keys and searches are built from. */
@RunWith(MForceTestRunner.class)
public class SegmentParserTest {

	private static List<String> describe(List<Segment> segments) {
		List<String> out = new ArrayList<String>();
		for (Segment s : segments) {
			// "type:source>target" puts each segment in one string, so one assert checks the whole
			// split.
			out.add(s.type + ":" + s.source + ">" + s.target);
		}
		return out;
	}

	@Test
	public void chineseCharactersBecomePinyinBetweenLatinAndOtherRuns() {
		List<String> seen = describe(SegmentParser.getInstance().parse("Li张三 x，!"));
		// Type 1 is a Latin run (spaces and "!" included), type 2 one pinyin segment per Chinese
		// character, type 3 the full-width comma.
		assertEquals("[1:Li>Li, 2:张>ZHANG, 2:三>SAN, 1: x> x, 3:，>，, 1:!>!]", seen.toString());
	}

	@Test
	public void legacyParserSplitsAlikeAndEmptyTextGivesNothing() {
		List<LegacySegment> legacy = LegacySegmentParser.getInstance().parse("王a");
		assertEquals(2, legacy.size());
		assertEquals(Segment.PINYIN, legacy.get(0).type);
		assertEquals("WANG", legacy.get(0).target);
		assertEquals(Segment.LATIN, legacy.get(1).type);
		assertEquals("a", legacy.get(1).source);
		// Both null and empty text give an empty list rather than null.
		assertTrue(SegmentParser.getInstance().parse(null).isEmpty());
		assertTrue(SegmentParser.getInstance().parse("").isEmpty());
	}
}
