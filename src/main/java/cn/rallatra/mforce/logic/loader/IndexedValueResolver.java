/*
 * Turns section labels back into display headers by reading each label as a decimal index into a
 * fixed list of values.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;

import java.util.ArrayList;

public final class IndexedValueResolver implements SectionHeaderProvider {

	private ArrayList<String> values;

	public IndexedValueResolver(ArrayList<String> values) {
		this.values = values;
	}

	@Override
	public final String getHeader(Object obj, String itemKey,
			String sectionLabel) {
		// The label must parse as an int within the list bounds. For example, label "00002" yields
		// values.get(2); anything else makes parseInt or get throw.
		int index = Integer.parseInt(sectionLabel);
		return values.get(index);
	}
}
