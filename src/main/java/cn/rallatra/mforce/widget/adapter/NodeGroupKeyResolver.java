/*
 * Section key provider that picks a contact's category from its relation and returns that
 * category's sort value as the key.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.HashMap;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ContactInfo2;

final class NodeGroupKeyResolver implements SectionKeyProvider {

    final ContactNodeListFragment owner;

    NodeGroupKeyResolver(ContactNodeListFragment owner_) {
        owner = owner_;
    }

    @Override
    public final String getKey(Object contact) {
        Contact friend = (Contact) contact;
        HashMap<String, ContactInfo2> nodes = owner.getNodes();
        String defaultkey = "userNodesCategoryTO";
        String relation = friend.getRelation();
        if (nodes.containsKey("userNodesCategoryTO") && "to".equals(relation)) {
            defaultkey = "userNodesCategoryTO";
        }

        if (nodes.containsKey("userNodesCategoryCC") && "cc".equals(relation)) {
            defaultkey = "userNodesCategoryCC";
        }

        if (nodes.containsKey(defaultkey)) {
            return nodes.get(defaultkey).getPhone();
        }
        return defaultkey;
    }

}
