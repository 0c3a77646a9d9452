// Replacement of Android-PullToRefresh (com.handmark.pulltorefresh.library): internal.EmptyViewMethodAccessor, the refreshable list's own setEmptyView.
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	/** setEmptyViewInternal: sets the empty view on the inner list itself. */
	void setEmptyViewInternal(View emptyView);
}
