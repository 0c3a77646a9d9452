/*
 * Keeps the title view of a section header row for reuse.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

public final class SectionHolder2 {
    public TextView titleText;
}
