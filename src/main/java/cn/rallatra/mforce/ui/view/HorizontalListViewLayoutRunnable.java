/*
 * Runnable that requests a new layout of its HorizontalListView when run, letting that request be
 * posted to run later.
 */
package cn.rallatra.mforce.ui.view;

final class HorizontalListViewLayoutRunnable implements Runnable {
    final HorizontalListView listView;

    HorizontalListViewLayoutRunnable(HorizontalListView horizontalListView) {
        this.listView = horizontalListView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.listView.requestLayout();
    }
}
