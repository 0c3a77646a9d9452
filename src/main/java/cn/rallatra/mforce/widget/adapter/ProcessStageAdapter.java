package cn.rallatra.mforce.widget.adapter;

/**
 * Sales process items grouped by category ("salesProcessItemList" with category TRUE), as ItemCategoryListFragment groups them.
 */
public class ProcessStageAdapter extends ItemCategoryListFragment {
}
