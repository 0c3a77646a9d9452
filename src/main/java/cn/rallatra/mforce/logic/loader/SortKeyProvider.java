/*
 * Builds each contact's section key from the position of its org id in a given id list,
 * zero-padded to five digits, followed by its quanPin.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;

public final class SortKeyProvider implements SectionKeyProvider {

	private ArrayList<String> keys;
	private int defaultValue;

	public SortKeyProvider(ArrayList<String> keys) {
		this.keys = keys;
		this.defaultValue = 0;
	}

	@Override
	public final String getKey(Object item) {
		Contact contact = (Contact) item;
		String key = contact.getOrgId();
		// Org ids not in the list fall back to index 0 and share the first section. For example,
		// an org id at position 3 with quanPin "li" gives "00003li".
		int index = keys.indexOf(key);
		if (index < 0) {
			index = defaultValue;
		}
		return String.format("%05d%s", index, contact.getQuanPin());
	}
}
