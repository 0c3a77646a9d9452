package cn.rallatra.mforce.widget.adapter;

/**
 * Meal list of the food menu ("mealList"), listed like FoodWeekListFragment.
 */
public class MealList extends FoodWeekListFragment {
}
