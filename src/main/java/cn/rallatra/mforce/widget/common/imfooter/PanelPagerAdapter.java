/*
 * Pages through a list of prebuilt views. A view is added to the container when its page is
 * instantiated and removed when the page is destroyed, and the view itself is the page's key
 * object. The pager has zero pages until setViews supplies a list.
 */
package cn.rallatra.mforce.widget.common.imfooter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

final class PanelPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;
	final PanelViewPager pager;
	
	public PanelPagerAdapter(PanelViewPager pager){
		this.pager = pager;
	}
	
	public final void setViews(final ArrayList<View> views) {
		this.views = views;
	}
	
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
		
	@Override
	public final int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        return v;
    }

	@Override
	public final boolean isViewFromObject(View arg0, Object arg1) {
		// The page key returned by instantiateItem is the view itself, so identity is enough.
		return arg0 == arg1;
	}
}
