package cn.rallatra.mforce.widget.adapter;

/**
 * History list of class contests ("classContestHistoryList"), grouped by category (by week).
 */
public class ClassContestHistoryFragment extends ItemCategoryListFragment {
}
