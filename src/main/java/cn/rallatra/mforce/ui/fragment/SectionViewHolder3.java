/*
 * Caches the title view of a section header row in that row's tag.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

final class SectionViewHolder3 {
    final ContactListAdapter4 adapter;
    TextView titleView;

    SectionViewHolder3(ContactListAdapter4 adapter) {
        this.adapter = adapter;
    }
}
