/*
 * Posted from onResume; redraws the rows only while the fragment is added and the adapter has
 * items.
 */
package cn.rallatra.mforce.ui.fragment;

final class NotifyAdapterRunnable implements Runnable {
    final IpCameraListFragment fragment;

    NotifyAdapterRunnable(IpCameraListFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (fragment.isAdded() && fragment.adapter != null && !fragment.adapter.isEmpty()) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
