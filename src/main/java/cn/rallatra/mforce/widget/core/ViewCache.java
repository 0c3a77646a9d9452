package cn.rallatra.mforce.widget.core;

import cn.rallatra.android.framework.ui.view.IndexBarListener;

public final class ViewCache {
	private WidgetEnvironment container;

	private IndexBarListener view;

	ViewCache(WidgetEnvironment manager) {
		super();
		this.container = manager;
	}

	/**
	 * Retrieve IndexBarListener lazily.
	 *
	 * @return the listener, or null if the root widget is not a window widget.
	 */
	public synchronized IndexBarListener getView() {
		// Only a non-null result is cached. A null, such as when the root is not a window, is
		// retried on the next call.
		if (view != null) {
			return view;
		}
		Widget root = container.getController().getRoot();
		if (!(root instanceof WidgetWindow)) {
			// Only window widget supports this feature.
			return null;
		}
		view = ((WidgetWindow)root).createSectionIndexer();
		return view;
	}
}
