package cn.rallatra.mforce.widget.adapter;

/**
 * Message list of a class page ("msgList"), as MessageListFragment lists it.
 */
public class ClassMemberListPage extends MessageListFragment {
}
