package cn.rallatra.android.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToPageScrollView whose pulls depend on a ListView inside it: the header comes in only when
 * the list shows its first row at the top, the footer only when it shows its last row at the
 * bottom.
 */
public class PullToPageScrollListView extends PullToPageScrollView {

	private ListView listView;

	public PullToPageScrollListView(Context context) {
		super(context);
	}

	public PullToPageScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setListView(ListView listView) {
		this.listView = listView;
	}

	public final ListView getListView() {
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = listView;
		if (list == null) {
			// Without a list, the container's own content check applies.
			return super.isReadyForPullDown();
		}
		// An empty list counts as being at both ends, so either pull may start.
		if (list.getCount() == 0) {
			return true;
		}
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		// Row 0 must sit fully below the top padding; a row partly scrolled off still blocks the
		// pull. A null child means the list is not laid out yet.
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = listView;
		if (list == null) {
			return super.isReadyForPullUp();
		}
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		if (list.getLastVisiblePosition() < count - 1) {
			return false;
		}
		// The children are only the visible rows, so the last child is the last row here.
		View last = list.getChildAt(list.getChildCount() - 1);
		return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
