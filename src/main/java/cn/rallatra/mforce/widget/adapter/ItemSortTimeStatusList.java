package cn.rallatra.mforce.widget.adapter;

/**
 * Item list sorted by time and status ("itemSortTimeStautsList"); ContactMessageFragment2 is its category variant.
 */
public class ItemSortTimeStatusList extends MessageListFragment {
}
