/*
 * Base for cursor-backed message lists: newView inflates the row layout, creates a holder, stores
 * it as the view's tag and binds its child views, so later binds can read the holder back from the
 * tag. Subclasses change the layout, holder type and binding through the overridable hooks.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.mforce.R;

public abstract class CursorListAdapter<T extends MessageHolder> extends CursorAdapterBase {
    private LayoutInflater inflater;

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    protected int getLayoutId(){
        return R.layout.app_msg_list_item_normal;
    }

    protected final LayoutInflater getInflater() {
        return inflater;
    }

    public void onDataUpdated() {

    }

    public CursorListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        inflater = LayoutInflater.from(context);
    }

    protected MessageHolder createHolder() {
        return new MessageHolder();
    }

    @Override
    public View newView(Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(getLayoutId(), parent, false);
        // The unchecked cast relies on createHolder returning a T whenever a subclass narrows the
        // holder type.
        T holder = (T) createHolder();
        view.setTag(holder);
        bindItemView(holder, view);
        return view;
    }

    protected void bindItemView(T holder, View view) {
        MessageHolder.bindActivityViews(view, holder);
    }
}
