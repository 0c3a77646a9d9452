package cn.rallatra.mforce.widget.adapter;

/**
 * School summary list of a class contest ("classContestSchoolSummaryList"), grouped by category.
 */
public class ClassContestBaseFragment extends ItemCategoryListFragment {
}
