package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

/**
 * View holder for title item.
 */
public final class TitleViewHolder {

	/**
	 * Text of a section header or of a single-title row.
	 */
	public TextView title;

    protected TitleViewHolder() {
    }
}
