package cn.rallatra.mforce.widget.adapter;

/**
 * Message centre list of a theme event ("itemThemeEventMsgCenterList"): the paged message list of
 * PageListWidget; EventMessageListFragment narrows its selection to one event's replies.
 */
public class ReplyMsgListFragment extends PageListWidget {
}
