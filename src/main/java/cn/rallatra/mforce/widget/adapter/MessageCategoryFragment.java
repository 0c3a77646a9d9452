package cn.rallatra.mforce.widget.adapter;

/**
 * Message list grouped by category ("itemCategoryList"), as ItemCategoryListFragment groups it.
 */
public class MessageCategoryFragment extends ItemCategoryListFragment {
}
