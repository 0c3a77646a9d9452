package cn.rallatra.mforce.widget.adapter;

/**
 * Service items ("serviceItemList"), as MessageListFragment lists them.
 */
public class ServiceListFragment extends MessageListFragment {
}
