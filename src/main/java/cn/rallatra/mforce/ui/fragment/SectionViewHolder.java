/*
 * Caches the title view of a section header row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

public final class SectionViewHolder {

    public TextView titleView;

}
