/*
 * Gives SectionIndexBuilder a one-character label for each section key.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionLabelProvider;

/**
 * {@link cn.rallatra.android.framework.ui.section.SectionIndexBuilder#build}的标题解析<br/>
 */
final class SubtitleResolver implements SectionLabelProvider {

	final SchoolAttendanceFragment fragment;

	SubtitleResolver(SchoolAttendanceFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 返回当前生成的分组id
	 */

	@Override
	public final String getLabel(Object item, String key) {
		// "0", "1" and "2" come back unchanged. Any other key yields its second character, so "12"
		// gives "2". A one-character key other than those throws StringIndexOutOfBoundsException.
		return !"0".equals(key) && !"1".equals(key) && !"2".equals(key) ? String
				.valueOf(key.charAt(1)) : String.valueOf(key.charAt(0));
	}

}
