package cn.rallatra.mforce.widget.adapter;

/**
 * Message list of an event tag ("itemEventTagMsgList"), paged like PageListWidget.
 */
public class GroupedAppMsgListFragment extends PageListWidget {
}
