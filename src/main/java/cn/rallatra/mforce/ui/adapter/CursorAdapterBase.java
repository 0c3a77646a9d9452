/*
 * Cursor adapter base that lets subclasses build rows without a Context argument and, unless
 * isSelectable returns false, gives each new row the background from getDividerResource while
 * keeping its padding. Only newView applies it; bindView, left to subclasses, runs on recycled
 * rows without touching the background.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.mforce.R;

public abstract class CursorAdapterBase extends CursorAdapter {

    public CursorAdapterBase(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public abstract View newView(Cursor cursor, ViewGroup parent);

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = newView(cursor, parent);
        boolean selectable = isSelectable();
        if (selectable) {
            // Padding is saved first since a background drawable can replace it.
            int pt = view.getPaddingTop();
            int pb = view.getPaddingBottom();
            int pl = view.getPaddingLeft();
            int pr = view.getPaddingRight();
            view.setBackgroundResource(getDividerResource());
            view.setPadding(pl, pt, pr, pb);
        }
        return view;
    }

    protected boolean isSelectable() {
        return true;
    }

    protected int getDividerResource() {
        return R.drawable.bg_list_item_divider;
    }
}
