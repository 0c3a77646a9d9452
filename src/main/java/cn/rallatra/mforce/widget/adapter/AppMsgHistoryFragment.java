package cn.rallatra.mforce.widget.adapter;

/**
 * Grade summary list of a class contest ("classContestGradeSummaryList"): the app's messages as MessageListFragment lists them.
 */
public class AppMsgHistoryFragment extends MessageListFragment {
}
