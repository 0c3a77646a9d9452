/*
 * Holder for a section header row, keeping only its title view.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

public class SectionHolder {
    public TextView titleView;
}
