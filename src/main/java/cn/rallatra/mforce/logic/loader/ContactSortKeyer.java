/*
 * Produces sort keys made of a two-digit group code followed by the contact's uppercased quan pin,
 * so that sorting by key groups contacts and orders them alphabetically within each group. Special
 * negative types get fixed codes with no name part. Type 2 contacts are ranked against the owner's
 * thread-local search results, and all other types fall to a letter or non-letter bucket.
 */
package cn.rallatra.mforce.logic.loader;

import java.util.ArrayList;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.mforce.logic.db.Contact;

public class ContactSortKeyer implements SectionKeyProvider<Contact> {

    /**
     * Used only to reach the owner's filterStates for the current thread.
     */
    final ContactLoader owner;

    protected ContactSortKeyer(ContactLoader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String getKey(Contact item) {
        String returnKey;
        final int contactType = item.getType();
        switch (contactType) {
        case -10001:
            returnKey = "01";
            break;
        case -10002:
            returnKey = "09";
            break;
        case -10003:
            returnKey = "10";
            break;
        case -10004:
            returnKey = "11";
            break;
        case -10005:
            returnKey = "03";
            break;
        case -10006:
            returnKey = "04";
            break;

        case 2: {
            String upperName = ContactLoader.getUpperName(item);
            String objId = item.getContactId();

            // This is null unless queryContacts ran in bit 2 mode on this same thread. In that
            // case every type 2 contact gets "08".
            ContactSearchResults searchResults = owner.filterStates.get();
            if (searchResults == null) {
                returnKey = "08" + upperName;
            }
            else {
                ArrayList<String> priorityNames = searchResults.getPriorityNames();
                // The id lists are checked in order: priority gives 05, then secondary gives 06,
                // then tertiary gives 07. For example, an id found in both the priority and
                // secondary lists gets "05".
                if ((priorityNames != null) && priorityNames.contains(objId)) {
                    returnKey = "05" + upperName;
                }
                else {
                    ArrayList<String> secondaryNames = searchResults.getSecondaryNames();
                    if ((secondaryNames != null) && secondaryNames.contains(objId)) {
                        returnKey = "06" + upperName;
                    }
                    else {
                        ArrayList<String> tertiaryNames = searchResults.getTertiaryNames();
                        if ((tertiaryNames != null) && tertiaryNames.contains(objId)) {
                            returnKey = "07" + upperName;
                        }
                        else {
                            returnKey = "08" + upperName;
                        }
                    }
                }
            }
            break;
        }

        case 7:
            returnKey = "02" + ContactLoader.getUpperName(item);
            break;

        case 11:
            returnKey = "12" + ContactLoader.getUpperName(item);
            break;

        case 0:
            returnKey = "13" + ContactLoader.getUpperName(item);
            break;

        // A name starting with a letter gets "60" and anything else gets "80". For example,
        // "ZHANG" becomes "60ZHANG", "123" becomes "80123", and an empty name becomes "80".
        default: {
            final String upperName = ContactLoader.getUpperName(item);
            if (upperName.length() <= 0) {
                returnKey = "80" + upperName;
            }
            else {
                final char c = upperName.charAt(0);
                // This holds only for ASCII letters A to Z and a to z. Characters between them,
                // such as '[', fail the test.
                if (c >= 'A' && (c <= 'Z' || c >= 'a') && c <= 'z') {
                    returnKey = "60" + upperName;
                }
                else {
                    // 其它
                    returnKey = "80" + upperName;
                }
            }
            break;
        }
        }

        return returnKey;
    }
}
