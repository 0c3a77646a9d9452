package cn.rallatra.mforce.widget.adapter;

/**
 * Position message list grouped by category, built for "itemPositionList" nodes whose category flag is TRUE.
 */
public class AppMsgBaseListFragment extends ItemCategoryListFragment {
}
