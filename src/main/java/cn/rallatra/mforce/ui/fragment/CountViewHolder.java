/*
 * Adds the count text that bindCountItem shows or hides.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

public class CountViewHolder extends ContactViewHolder {
    public TextView count;

    protected CountViewHolder() {
    }
}
