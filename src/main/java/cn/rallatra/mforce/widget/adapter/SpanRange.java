/*
 * Start and end offsets of one styled label span in ReplyCursorAdapter2; the end offset is
 * exclusive.
 */
package cn.rallatra.mforce.widget.adapter;

public final class SpanRange {
    int end;
    int start;
}
