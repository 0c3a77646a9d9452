/*
 * Supplies PullView with the checks for a wrapped ListView, allowing a pull only when the list is
 * empty or scrolled to its start or end. setListView must be called before any touch reaches these
 * checks.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

public class PullListView extends PullView {
    private ListView listView;

    public PullListView(Context context) {
        super(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Returns true for a missing or empty adapter. When the first visible position is 0 or 1, it
     * returns true only if the first child's top is at or below the list's own top.
     */
    @Override
    protected final boolean canPullFromStart() {
        final Adapter adapter = listView.getAdapter();

        if (adapter == null || adapter.isEmpty()) {// 如果listView没有adapter或者是adapter里面没有item，那么直接触发下拉刷新事件
            return true;
        } else if (listView.getFirstVisiblePosition() <= 1) {// 如果listView滚动到开头，
            // 那么检测第一个可见item的顶部是否完全显示，没有完全显示则不触发下拉刷新事件
            View firstVisibleChild = listView.getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= listView.getTop();
            }
        }

        return false;
    }

    @Override
    protected final boolean canPullFromEnd() {
        final Adapter adapter = listView.getAdapter();

        if (adapter == null || adapter.isEmpty()) {
            return true;
        } else {
            // Pulling from the end needs the last item visible: with 10 items count is 9, so the
            // last visible position must exceed 8.
            int count = listView.getCount() - 1;
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (lastVisiblePosition > (count - 1)) {
                // Child views are indexed from the first visible position, so the adapter position
                // is converted to a child index.
                final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
                final View lastVisibleChild = listView.getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    // The pull is allowed only when that last child's bottom does not extend past
                    // the list's bottom.
                    return lastVisibleChild.getBottom() <= (listView.getBottom());
                }
            }
        }

        return false;
    }
}
