package cn.rallatra.mforce.widget.adapter;

/**
 * Status item list ("itemStatusList"): the app's messages as MessageListFragment lists them; BaseListFragment is its category variant.
 */
public class BaseSalesProcessFragment extends MessageListFragment {
}
