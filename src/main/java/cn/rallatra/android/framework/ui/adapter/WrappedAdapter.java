package cn.rallatra.android.framework.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 * Forwards every Adapter call to the wrapped adapter and re-broadcasts the wrapped adapter's
 * change and invalidation events to this adapter's own observers.
 */
public class WrappedAdapter<T extends Adapter> extends BaseAdapter {

    private T wrapped;
    /**
     * One relay observer per wrapper. The same instance is registered on the wrapped adapter while
     * this adapter has at least one observer.
     */
    private DataSetObserver observer = new AdapterObserver(this);
    private int observerCount;

    public WrappedAdapter(T wrapped) {
        this.wrapped = wrapped;
    }

    protected T getWrapped() {
        return wrapped;
    }

    public int getCount() {
        return wrapped.getCount();
    }

    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return wrapped.getView(position, convertView, parent);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The first observer hooks the wrapped adapter up to the relay, so its changes reach the
        // observers added here.
        if (observerCount++ == 0) {
            wrapped.registerDataSetObserver(this.observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        if (--observerCount == 0) {
            wrapped.unregisterDataSetObserver(this.observer);
        }
    }

}
