/*
 * Base for list adapters whose subclasses build rows in getItemView; getView wraps that call and,
 * for newly created rows at positions where shouldShowDivider allows it, swaps the row background
 * for the drawable from getDividerRes while keeping the row's padding.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.soldalix.mforce.R;

public abstract class BaseListAdapter extends BaseAdapter {

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View contentView = null;
        // Only a freshly created row gets the divider. A recycled view goes straight to getItemView
        // and keeps whatever background it already had.
        if (convertView == null && shouldShowDivider(position)) {
            convertView = getItemView(position, convertView, parent);
            // Padding is read before setBackgroundResource because a drawable background can
            // replace the view's own padding with the drawable's; the saved values are written
            // back right after.
            int pt = convertView.getPaddingTop();
            int pb = convertView.getPaddingBottom();
            int pl = convertView.getPaddingLeft();
            int pr = convertView.getPaddingRight();
            convertView.getContext();
            contentView = convertView;
            contentView.setBackgroundResource(getDividerRes());
            contentView.setPadding(pl, pt, pr, pb);
        } else {
            contentView = getItemView(position, convertView, parent);
        }
        return contentView;
    }

    /**
     * Hook for subclasses; returning false for a position leaves that row's background exactly as
     * getItemView made it.
     */
    protected boolean shouldShowDivider(int position) {
        return true;
    }

    protected int getDividerRes() {
        return R.drawable.bg_pref_item_divider;
    }
}
