/*
 * Parses a string into segments and rebuilds it by concatenating one text field of each segment in
 * order. The parser depends on the platform: SegmentParser from API level HONEYCOMB up,
 * LegacySegmentParser below, with the same joining rule on both paths.
 */
package cn.rallatra.mforce.utils;

import android.os.Build;

import cn.rallatra.android.framework.util.LegacySegment;
import cn.rallatra.android.framework.util.LegacySegmentParser;
import cn.rallatra.android.framework.util.Segment;
import cn.rallatra.android.framework.util.SegmentParser;

import java.util.ArrayList;
import java.util.Iterator;

public final class SegmentTextBuilder {
    // Segments of type 2 contribute their converted text, all others their original text.
    public static String joinSegments(String input) {
        // Stays null when the parser returns null or an empty list, so callers get null rather
        // than an empty string.
        String result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ArrayList<Segment> segments2 = SegmentParser.getInstance().parse(input);
            if (!(segments2 == null || segments2.isEmpty())) {
                StringBuilder b2 = new StringBuilder();
                Iterator<Segment> it = segments2.iterator();
                while (it.hasNext()) {
                    Segment seg = it.next();
                    // Example: segments (type 1, source "a") and (type 2, source "x", target "y")
                    // join to "ay".
                    if (2 == seg.type) {
                        b2.append(seg.target);
                    } else {
                        b2.append(seg.source);
                    }
                }
                result = b2.toString();
            }
        } else {
            ArrayList<LegacySegment> segments3 = LegacySegmentParser.getInstance().parse(input);
            if (!(segments3 == null || segments3.isEmpty())) {
                StringBuilder b3 = new StringBuilder();
                Iterator<LegacySegment> it2 = segments3.iterator();
                while (it2.hasNext()) {
                    LegacySegment seg2 = it2.next();
                    if (2 == seg2.type) {
                        b3.append(seg2.target);
                    } else {
                        b3.append(seg2.source);
                    }
                }
                result = b3.toString();
            }
        }
        return result;
    }
}
