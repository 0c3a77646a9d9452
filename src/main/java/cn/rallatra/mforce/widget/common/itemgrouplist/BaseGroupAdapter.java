/*
 * Base for section adapters. It keeps the context and a layout inflater built from it once. Its
 * clear does nothing, so subclasses that hold data override it.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class BaseGroupAdapter extends BaseAdapter implements ClearableListAdapter {
    private Context context;
    private LayoutInflater inflater;

    public BaseGroupAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected final Context getContext() {
        return context;
    }

    protected final LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public void clear() {
    }
}
