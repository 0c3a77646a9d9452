/*
 * Orders Contact objects by getQuanPin using String.compareTo, treating null as the empty string
 * so those contacts sort before any non-empty value. Both arguments must be Contact instances.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.Comparator;

final class ContactNameComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {

        String l = ((Contact) lhs).getQuanPin();
        l = l == null ? "" : l;

        String r = ((Contact) rhs).getQuanPin();
        r = r == null ? "": r;

        return l.compareTo(r);

    }

    ContactNameComparator() {
    }
}
