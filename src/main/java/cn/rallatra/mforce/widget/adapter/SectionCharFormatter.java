/*
 * Labels a section with one character: the digit keys label themselves, and any other key, which
 * must be at least two characters long, shows its second character.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionLabelProvider;

/**
 * section 标签: key 为 "0"/"1"/"2" 时取首字符, 否则取第二个字符
 */
public final class SectionCharFormatter implements SectionLabelProvider {

	@Override
	public final String getLabel(Object object, String key) {
		if ("0".equals(key) || "1".equals(key) || "2".equals(key))
			return String.valueOf(key.charAt(0));
		return String.valueOf(key.charAt(1));
	}

}
