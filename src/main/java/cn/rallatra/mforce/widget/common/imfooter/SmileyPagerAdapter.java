/*
 * Pages through a fixed list of page views given at construction. Each view is added to the
 * container when instantiated and removed when destroyed, and the view itself is the page's key
 * object. The list is raw, so every element must be a View.
 */
package cn.rallatra.mforce.widget.common.imfooter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

final class SmileyPagerAdapter extends PagerAdapter {
	final ImSmileyViewPager pager;
	/**
	 * Must be non-null; getCount reads its size directly.
	 */
	final ArrayList pages;
	
	SmileyPagerAdapter(ImSmileyViewPager pager, ArrayList pages){
		this.pager = pager;
		this.pages = pages;
	}
	
	public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) pages.get(position));
    }
		
	public final int getCount() {
		return pages.size();
	}

	public final Object instantiateItem(ViewGroup container, int position) {
        View v = (View) pages.get(position);
        container.addView(v);
        return v;
    }

	@Override
	public final boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
