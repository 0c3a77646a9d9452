package cn.rallatra.mforce.widget.adapter;

/**
 * Message list of a category ("categoryMessageList"), as MessageListFragment lists it.
 */
public class CategoryCursorWidget extends MessageListFragment {
}
