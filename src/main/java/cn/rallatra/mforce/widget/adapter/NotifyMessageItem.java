package cn.rallatra.mforce.widget.adapter;

/**
 * Footer row of the closed items of the workbench ("ItemWrokbenchCategoryClose"): a row that opens the behavior configured in its property.
 */
public class NotifyMessageItem extends ButtonWidget {
}
