package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

/**
 * 列表分组
 *
 */
public final class SectionViewHolder2 {
	
	/**
	 * 分组标题
	 */
	public TextView sectionTitle;
}
