package cn.rallatra.mforce.widget.adapter;

/**
 * Catalog item list ("catelogItemList"): the app's messages as MessageListFragment lists them.
 */
public class BaseTextFragment extends MessageListFragment {
}
