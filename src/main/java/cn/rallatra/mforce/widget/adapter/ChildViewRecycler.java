/*
 * Pools child views taken out of a container so they can be reused instead of inflated again.
 * recycleChildren moves each child into the pool and empties the container. obtainView returns
 * pooled views in their old child order and inflates only when the pool is empty. onStart drops
 * the pool.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

abstract class ChildViewRecycler extends CardItemWidget {
	private ViewGroup container;
	private ArrayList<View> recycledViews;

	protected ChildViewRecycler() {
	}

	protected final View obtainView(int layoutId) {
		if (recycledViews == null || recycledViews.isEmpty()) {
			return createView(layoutId);
		}
		return recycledViews.remove(0);
	}

	protected View createView(int layoutId) {
		// Inflates against the container for layout params without attaching the view to it.
		return getHost().getInflater().inflate(layoutId, container, false);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		if (recycledViews != null) {
			recycledViews.clear();
			recycledViews = null;
		}
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	protected void recycleChildren() {
		final int size = container.getChildCount();

		for (int i = 0; i < size; i++) {
			if (recycledViews == null) {
				recycledViews = new ArrayList<View>();
			}
			recycledViews.add(container.getChildAt(i));
		}
		container.removeAllViews();
	}
}
