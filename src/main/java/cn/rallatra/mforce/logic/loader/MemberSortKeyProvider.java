/*
 * Builds the sort key for each ContactNode in AreaLoader's section index: a two-digit group prefix
 * followed by the upper-cased quan pin. Type 4 contacts whose id is in one of the owner's id
 * lists, and whose relation matches, get 01, 02 or 03. All others get 60 when the name starts with
 * a letter and 80 otherwise.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.mforce.logic.db.ContactNode;

public final class MemberSortKeyProvider implements
        SectionKeyProvider {

    /**
     * Read at key time, so the owner's id lists must already be filled by loadInBackground before
     * the index is built.
     */
    final AreaLoader owner;

    protected MemberSortKeyProvider(AreaLoader loader) {
        owner = loader;
    }

    @Override
    public final String getKey(Object entry) {
        ContactNode item = (ContactNode)entry;
        String result;
        String name;
        String flag;

        // For type 4 the lists are tried in the order 01, 02, 03; a contact in none of them falls
        // through to the default branch.
        switch (item.getType()) {
            case 4:
                name = item.getQuanPin();
                if (name == null) {
                    name = "";
                }
                name = name.toUpperCase();

                flag = item.getContactId();
                if (owner.recentIds != null && owner.recentIds.contains(flag)
                        && "2".equals(item.getRelation())) {
                    result = "01" + name;
                    break;
                }

                if (owner.otherIds != null && owner.otherIds.contains(flag)
                        && "3".equals(item.getRelation())) {
                    result = "02" + name;
                    break;
                }

                if (owner.sharedIds != null
                        && owner.sharedIds.contains(flag)
                        && "1".equals(item.getRelation())) {
                    result = "03" + name;
                    break;
                }

                // FALL-THROUGH
            default:
                name = item.getQuanPin();
                if (name == null) {
                    name = "";
                }

                name = name.toUpperCase();
                // For example, quan pin li gives 60LI, while a name starting with a digit, or an
                // empty quan pin, gives 80 plus the name; compared as strings, letter-named
                // contacts therefore come first.
                if (name.length() > 0) {
                    char chr = name.charAt(0);
                    boolean isLetter = (chr >= 'A' && chr <= 'Z')
                            || (chr >= 'a' && chr <= 'z');
                    if (isLetter) {
                        result = "60" + name;
                        break;
                    }
                }

                result = "80" + name;
                break;
        }

        return result;
    }
}
