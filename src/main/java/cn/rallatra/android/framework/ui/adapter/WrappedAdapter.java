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
     * One relay observer per wrapper. The same instance is passed to the wrapped adapter on every
     * register and unregister below.
     */
    private DataSetObserver observer = new AdapterObserver(this);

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
        // This hooks the wrapped adapter up to the relay, so its changes reach the observer just
        // added here.
        wrapped.registerDataSetObserver(this.observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        wrapped.unregisterDataSetObserver(this.observer);
    }

}
