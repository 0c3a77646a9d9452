/*
 * Supplies section header text, replacing the three group prefixes with localized titles from
 * string resources and passing every other header through.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.soldalix.mforce.R;

public final class GroupTitleProvider2 implements SectionHeaderProvider {

    private Context ctx;

    public GroupTitleProvider2(Context context) {
        ctx = context;
    }

    /**
     * Only the first two characters of prefix are checked, so it needs at least two; for 01, 02 or
     * 03 the suffix argument is replaced, and otherwise it is returned unchanged.
     */
    @Override
    public String getHeader(Object container, String prefix, String suffix) {
        String prefix2 = AreaLoader.prefixOf(prefix);
        if ("01".equals(prefix2)) {
            suffix = ctx.getString(R.string.node_list_my_own_group);
        } else if ("02".equals(prefix2)) {
            suffix = ctx.getString(R.string.node_list_sub_group);
        } else if ("03".equals(prefix2)) {
            suffix = ctx.getString(R.string.node_list_relation_group);
        }

        return suffix;
    }
}
