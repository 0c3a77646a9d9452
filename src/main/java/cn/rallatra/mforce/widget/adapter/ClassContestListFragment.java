package cn.rallatra.mforce.widget.adapter;

/**
 * Class contest list ("classContestList"), grouped by category (by class).
 */
public class ClassContestListFragment extends ItemCategoryListFragment {
}
