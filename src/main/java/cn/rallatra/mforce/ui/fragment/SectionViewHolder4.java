/*
 * Holds the title text view of a section header row so that recycled header views skip the lookup.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

public final class SectionViewHolder4 {
	
	public TextView titleView;
}
