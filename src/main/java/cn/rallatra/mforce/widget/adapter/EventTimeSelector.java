package cn.rallatra.mforce.widget.adapter;

/**
 * Time selector of an event ("eventTimeSelector"), picking a day, week or month like DayWeekMonthTimeWidget.
 */
public class EventTimeSelector extends DayWeekMonthTimeWidget {
}
