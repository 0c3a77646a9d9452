/*
 * Labels each item by the first five characters of its section key, which with SortKeyProvider is
 * the zero-padded group index.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.android.framework.ui.section.SectionLabelProvider;

public final class KeyPrefixExtractor implements SectionLabelProvider {

	@Override
	public final String getLabel(Object item, String key) {
		return key.substring(0, 5);
	}
}
