/*
 * Section header provider that maps a section group to the category name ContactNodeListFragment
 * uses to look up its settings.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.HashMap;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.mforce.logic.loader.ContactInfo2;

final class NodeCategoryKeyResolver implements SectionHeaderProvider {

    final ContactNodeListFragment owner;

    NodeCategoryKeyResolver(ContactNodeListFragment owner_) {
        owner = owner_;
    }

    @Override
    public final String getHeader(Object contact, String group, String subKey) {
        HashMap<String, ContactInfo2> nodes = owner.getNodes();
        String headerKey = "userNodesCategoryTO";

        // 检查是否需要独立区域
        if ("0".equals(group) && nodes.containsKey("userNodesCategoryTO")) {
            headerKey = "userNodesCategoryTO";
        } else if ("1".equals(group) && nodes.containsKey("userNodesCategoryCC")) {
            headerKey = "userNodesCategoryCC";
        }
        return headerKey;
    }
}
