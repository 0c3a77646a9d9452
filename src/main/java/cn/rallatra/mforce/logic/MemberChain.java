package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.Comparator;

/**
 * Orders the organizations of one level of the member tree by their full pinyin name, so each
 * level of ContactManager.loadContacts lists alphabetically. A missing pinyin sorts first.
 */
final class MemberChain implements Comparator<Contact> {

    @Override
    public int compare(Contact lhs, Contact rhs) {
        String l = lhs.getQuanPin();
        String r = rhs.getQuanPin();
        return (l == null ? "" : l).compareTo(r == null ? "" : r);
    }
}
