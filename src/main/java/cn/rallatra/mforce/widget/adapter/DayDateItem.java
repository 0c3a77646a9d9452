package cn.rallatra.mforce.widget.adapter;

/**
 * Date selector of a log ("logDateSelector"), picking a day like DateWidget.
 */
public class DayDateItem extends DateWidget {
}
