package cn.rallatra.mforce.widget.common.imfooter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of panel items, eight (two rows of four) a page. A tap on an item's button goes to the
 * click listener with the button's id set to the item id and its tag to the item's index.
 */
public class PanelViewPager extends ViewPager {

	private final PanelPagerAdapter pagerAdapter;

	public PanelViewPager(Context context) {
		this(context, null);
	}

	public PanelViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagerAdapter = new PanelPagerAdapter(this);
		setAdapter(pagerAdapter);
	}

	/**
	 * Rebuilds the pages from the items; the listener gets every item tap.
	 */
	public final void setItems(List<PanelItem> items, View.OnClickListener listener) {
		ArrayList<View> views = new ArrayList<View>();
		// Ten items give two pages, eight and then two; an empty list gives no page.
		for (int first = 0; first < items.size(); first += 8) {
			GridView grid = new GridView(getContext());
			grid.setNumColumns(4);
			PanelGridAdapter adapter = new PanelGridAdapter(this, getContext());
			adapter.clickListener = listener;
			// The sublist is copied, so each page keeps its items if the caller's list changes
			// later.
			adapter.setItems(new ArrayList<PanelItem>(items.subList(first, Math.min(first + 8, items.size()))));
			grid.setAdapter(adapter);
			views.add(grid);
		}
		pagerAdapter.setViews(views);
		pagerAdapter.notifyDataSetChanged();
		// Back to the first page, since the old index may exceed the new page count.
		setCurrentItem(0);
	}
}
