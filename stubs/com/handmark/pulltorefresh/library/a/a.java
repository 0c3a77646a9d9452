// Replacement of Android-PullToRefresh (com.handmark.pulltorefresh.library): EmptyViewMethodAccessor under its one-letter name a.a, the refreshable list's own setEmptyView.
package com.handmark.pulltorefresh.library.a;

import android.view.View;

public interface a {

	/** setEmptyViewInternal: sets the empty view on the inner list itself. */
	void a(View emptyView);
}
