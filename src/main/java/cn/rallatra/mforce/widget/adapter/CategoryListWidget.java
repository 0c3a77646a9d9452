package cn.rallatra.mforce.widget.adapter;

/**
 * Category list ("categoryList"): the app's messages grouped by category.
 */
public class CategoryListWidget extends ItemCategoryListFragment {
}
