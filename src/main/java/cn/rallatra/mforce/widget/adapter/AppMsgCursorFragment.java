package cn.rallatra.mforce.widget.adapter;

/**
 * Position message list ("itemPositionList"): the app's messages as MessageListFragment lists them.
 */
public class AppMsgCursorFragment extends MessageListFragment {
}
