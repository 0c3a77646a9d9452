package cn.rallatra.mforce.widget.adapter;

/**
 * List of existing foods ("existFoodList"), listed like FoodWeekListFragment.
 */
public class ExistFoodList extends FoodWeekListFragment {
}
