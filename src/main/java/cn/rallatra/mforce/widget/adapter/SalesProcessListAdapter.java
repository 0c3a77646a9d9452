package cn.rallatra.mforce.widget.adapter;

/**
 * Sales process items ("salesProcessItemList" without category), as MessageListFragment lists them.
 */
public class SalesProcessListAdapter extends MessageListFragment {
}
