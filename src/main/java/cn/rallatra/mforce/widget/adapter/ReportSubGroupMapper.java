/*
 * A section label provider that returns one character of the group string: the group itself for
 * "0", "1" or "2", and otherwise its second character, so "13" gives "3".
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionLabelProvider;

final class ReportSubGroupMapper implements SectionLabelProvider
{
    final SalesSummaryListFragment owner;

    ReportSubGroupMapper(SalesSummaryListFragment listWidget)
    {
        owner = listWidget;
    }

    @Override
    public final String getLabel(Object item, String group)
    {
        if ("1".equals(group) || "2".equals(group) || "0".equals(group))
        {
            return String.valueOf(group.charAt(0));
        }
        return String.valueOf(group.charAt(1));
    }
}
