package cn.rallatra.mforce.widget.adapter;

/**
 * Notification entry ("notify"): a NotifyBadgeItem, shown only while its loader counts items.
 */
public class NewCountWidget extends NotifyBadgeItem {
}
