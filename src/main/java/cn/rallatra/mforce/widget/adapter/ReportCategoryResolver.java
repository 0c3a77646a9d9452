/*
 * A section header provider for the sales summary list that turns a section prefix into one of the
 * three category type names. Prefixes "0", "1" and "2" choose the day, week and month category
 * when that category is present in the owner's cache. Any other prefix, or a prefix whose category
 * is missing, yields the week category; for example, prefix "2" with no month entry gives
 * salesReportSummaryWeekCategory.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.mforce.logic.loader.ContactInfo2;

import java.util.HashMap;

final class ReportCategoryResolver implements SectionHeaderProvider
{
    final SalesSummaryListFragment owner;

    ReportCategoryResolver(SalesSummaryListFragment listWidget)
    {
        owner = listWidget;
    }

    @Override
    public final String getHeader(Object item, String prefix, String group)
    {
        HashMap<String, ContactInfo2> map = owner.dismissProgress();
        String categoryId;
        if ("0".equals(prefix) && map.containsKey("salesReportSummaryDayCategory"))
        {
            categoryId = "salesReportSummaryDayCategory";
        } else if ("1".equals(prefix)
                && map.containsKey("salesReportSummaryWeekCategory"))
        {
            categoryId = "salesReportSummaryWeekCategory";
        } else if ("2".equals(prefix)
                && map.containsKey("salesReportSummaryMonthCategory"))
        {
            categoryId = "salesReportSummaryMonthCategory";
        } else
        {
            categoryId = "salesReportSummaryWeekCategory";
        }
        return categoryId;
    }
}
