package cn.rallatra.mforce.widget.adapter;

/**
 * Footer row of the next-week items of the workbench ("ItemWrokbenchCategoryNextWeek"): a row that opens the behavior configured in its property.
 */
public class TimedMessageItem extends ButtonWidget {
}
