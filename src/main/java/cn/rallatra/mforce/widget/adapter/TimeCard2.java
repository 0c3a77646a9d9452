package cn.rallatra.mforce.widget.adapter;

/**
 * Week date row of a card ("cardWeekDateShow"): the schedule range row of DateRangeItem.
 */
public class TimeCard2 extends DateRangeItem {
}
