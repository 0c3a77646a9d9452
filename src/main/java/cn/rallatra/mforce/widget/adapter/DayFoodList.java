package cn.rallatra.mforce.widget.adapter;

/**
 * Food list of one day ("dayFoodList"), listed like FoodWeekListFragment.
 */
public class DayFoodList extends FoodWeekListFragment {
}
