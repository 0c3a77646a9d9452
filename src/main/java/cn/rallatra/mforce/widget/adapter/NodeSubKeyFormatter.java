/*
 * Label provider that derives sub-section labels from section keys.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionLabelProvider;

final class NodeSubKeyFormatter implements SectionLabelProvider {

    final ContactNodeListFragment owner;

    NodeSubKeyFormatter(ContactNodeListFragment owner_) {
        owner = owner_;
    }

    @Override
    public final String getLabel(Object node, String key) {
        // 返回子标题
        // 子分组除第一字符外
        if ("1".equals(key) || "0".equals(key)) {
            // 只有一个字符
            return String.valueOf(key.charAt(0));
        }
        return String.valueOf(key.charAt(1));
    }
}
