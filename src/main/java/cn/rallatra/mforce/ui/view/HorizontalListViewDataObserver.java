/*
 * Adapter observer for HorizontalListView that either flags new data or resets the view, then asks
 * for a redraw and a fresh layout pass.
 */
package cn.rallatra.mforce.ui.view;

import android.database.DataSetObserver;

final class HorizontalListViewDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    HorizontalListViewDataObserver(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override // android.database.DataSetObserver
    public final void onChanged() {
        // The flag is set while holding the view's monitor, the same lock the gesture listener
        // holds when it changes scrollOffset.
        synchronized (this.listView) {
            this.listView.dataChanged = true;
        }
        this.listView.invalidate();
        this.listView.requestLayout();
    }

    @Override // android.database.DataSetObserver
    public final void onInvalidated() {
        this.listView.reset();
        this.listView.invalidate();
        this.listView.requestLayout();
    }
}
