/*
 * Orders contacts by their getQuanPin string with String.compareTo; a null value counts as an
 * empty string, so such contacts sort first.
 */
package cn.rallatra.mforce.ui.fragment;

import java.util.Comparator;

import cn.rallatra.mforce.logic.db.Contact;

final class NameComparator implements Comparator {

	NameComparator() {
	}

	@Override
	public final int compare(Object obj1, Object obj2) {
		Contact contact1 = (Contact) obj1;
		Contact contact2 = (Contact) obj2;
		String s1 = contact1.getQuanPin();
		if (s1 == null) {
			s1 = "";
		}
		String s2 = contact2.getQuanPin();
		if (s2 == null) {
			s2 = "";
		}
		return s1.compareTo(s2);
	}
}
