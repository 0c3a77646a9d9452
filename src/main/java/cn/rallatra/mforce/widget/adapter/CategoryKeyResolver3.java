/*
 * Maps a section key to a header name: "0", "1" and "2" give the going, future and history
 * headers, and any other key falls back to the going header.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;

public final class CategoryKeyResolver3 implements SectionHeaderProvider {
    final SectionedListFragment owner;

    public CategoryKeyResolver3(SectionedListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final String getHeader(Object item, String key, String label) {
        String header;
        // Calling equals on the literal keeps a null key from throwing; a null key ends in the
        // fallback branch.
        if ("0".equals(key)) {
            header = "itemCategoryGoing";
        } else if ("1".equals(key)) {
            header = "itemCategoryFuture";
        } else if ("2".equals(key)) {
            header = "itemCategoryHistory";
        } else {
            header = "itemCategoryGoing";
        }

        return header;
    }
}
