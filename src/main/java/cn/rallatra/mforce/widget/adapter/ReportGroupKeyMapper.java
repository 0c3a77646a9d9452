/*
 * A section key provider that maps each ChatMessage to the display key of its report category. The
 * extra value "week", "month" or "day" picks the matching category when it is configured in the
 * owner's cache, and any other value falls back to the week category. If the chosen category is in
 * the cache, the key becomes that entry's avatar, which loadView set from the configured title;
 * otherwise the category type name itself is returned.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;

import java.util.HashMap;

final class ReportGroupKeyMapper implements SectionKeyProvider
{
    final SalesSummaryListFragment owner;

    ReportGroupKeyMapper(SalesSummaryListFragment listWidget)
    {
        owner = listWidget;
    }

    @Override
    public final String getKey(Object item)
    {
        ChatMessage bean = (ChatMessage)item;
        HashMap<String, ContactInfo2> map = owner.dismissProgress();
        String content = "salesReportSummaryWeekCategory";
        if (map.containsKey("salesReportSummaryWeekCategory")
                && "week".equals(bean.getExtra()))
        {
            content = "salesReportSummaryWeekCategory";
        } else if (map.containsKey("salesReportSummaryMonthCategory")
                && "month".equals(bean.getExtra()))
        {
            content = "salesReportSummaryMonthCategory";
        } else if (map.containsKey("salesReportSummaryDayCategory")
                && "day".equals(bean.getExtra()))
        {
            content = "salesReportSummaryDayCategory";
        }
        if (map.containsKey(content))
        {
            content = map.get(content).getAvatar();
        }
        return content;
    }
}
