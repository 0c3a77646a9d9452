/*
 * Runnable posted by BaseTable.onStop that turns on the table's edit watcher if the watcher exists
 * when it runs.
 */
package cn.rallatra.mforce.widget.adapter;

final class DelayedEnableTask implements Runnable {

    final BaseTable owner;

    DelayedEnableTask(BaseTable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.editWatcher != null) {
            owner.editWatcher.enable();
        }
    }
}
