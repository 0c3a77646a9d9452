package cn.rallatra.mforce.widget.adapter;

/**
 * Footer row of the coming items of the workbench ("ItemWrokbenchCategoryComing"): a row that opens the behavior configured in its property.
 */
public class LongTimedMessageItem extends ButtonWidget {
}
