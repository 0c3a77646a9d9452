/*
 * Keeps the title view of a group header row for reuse.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

public final class SectionTitleHolder {
    public TextView titleText;

}
