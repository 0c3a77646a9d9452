package cn.rallatra.mforce.widget.adapter;

/**
 * List of messages whose sending failed ("sendFailList"), as MessageListFragment lists them.
 */
public class AppMsgListFragment2 extends MessageListFragment {
}
