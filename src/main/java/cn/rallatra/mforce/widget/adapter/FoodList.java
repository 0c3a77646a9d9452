package cn.rallatra.mforce.widget.adapter;

/**
 * Food list ("foodList"), listed like FoodWeekListFragment.
 */
public class FoodList extends FoodWeekListFragment {
}
