/*
 * Single-selection list adapter for reply options that labels each row with the BusinessItem name.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.transport.data.BusinessItem;
import cn.rallatra.mforce.ui.fragment.SelectListAdapter;

final class ReplyListAdapter extends SelectListAdapter {

    public ReplyListAdapter(Context context) {
        super(context, true);
    }

    @Override
    protected final CharSequence formatLabel(Object item) {
        // Items must be BusinessItem instances; a null name becomes an empty label.
        String name = ((BusinessItem) item).getName();
        return (name == null ? "" : name);
    }
}
