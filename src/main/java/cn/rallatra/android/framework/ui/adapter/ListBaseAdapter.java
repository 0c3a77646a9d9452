/*
 * Base list adapter that keeps a context and an item list, and leaves making and filling rows to
 * subclasses through the delegate methods. getView reuses a recycled row by reading the holder
 * stored in its tag. Otherwise it gets a holder from newHolder, builds the row with createView and
 * stores the holder as the row's tag. In both cases it then calls bindView with that position's
 * item.
 */
package cn.rallatra.android.framework.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表基类适配器
 */
public abstract class ListBaseAdapter<T, H extends ViewHolder> extends BaseAdapter implements ItemViewDelegate<T, H> {

    private LayoutInflater inflater;

    protected Context context;
    protected List<T> items;

    public ListBaseAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public final List<T> getItems() {
        return this.items;
    }

    /**
     * The old list is emptied before it is replaced, so other code that holds the same list sees
     * it empty. A clear that throws, as an unmodifiable list does, is ignored.
     */
    public final void resetItems(List<T> items) {
        if (this.items != null) {
            try {
                this.items.clear();
            } catch (Exception ignored) {
                // 清空集合对象异常
            }
            this.items = null;
        }
        this.items = items;
    }

    protected final LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(this.context);
        }
        return inflater;
    }

    protected final Context getContext() {
        return context;
    }

    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return items != null ? items.size() : 0;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView != null) {
            holder = (H) convertView.getTag();
        } else {
            holder = (H) newHolder();
            convertView = createView(holder, parent, position);
            convertView.setTag(holder);
        }
        bindView(holder, getItem(position), position);
        return convertView;
    }

}
