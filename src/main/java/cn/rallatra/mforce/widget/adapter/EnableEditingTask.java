/*
 * Delayed task posted by the table widget's onStop that switches the widget's cell watcher on,
 * when one exists.
 */
package cn.rallatra.mforce.widget.adapter;

final class EnableEditingTask implements Runnable {
    final CustomTableWidget owner;

    EnableEditingTask(CustomTableWidget owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.watcher != null) {
            owner.watcher.activate();
        }
    }
}
