package cn.rallatra.mforce.widget.adapter;

/**
 * File items ("itemFileList"), as MessageListFragment lists them.
 */
public class SimpleAppMsgListFragment extends MessageListFragment {
}
