package cn.rallatra.mforce.widget.adapter;

/**
 * Closed events button ("eventCloseListButton"): a NotifyBadgeItem, shown only while its loader counts items.
 */
public class NotifyNumberItem extends NotifyBadgeItem {
}
