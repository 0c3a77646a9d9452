/*
 * Relays change and invalidation events from an observed adapter to the WrappedAdapter given at
 * construction, as the matching notification on that wrapper.
 */
package cn.rallatra.android.framework.ui.adapter;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver {

    final WrappedAdapter adapter;

    AdapterObserver(WrappedAdapter wrapper) {
        super();
        this.adapter = wrapper;
    }

    @Override
    public final void onChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        adapter.notifyDataSetInvalidated();
    }

}
