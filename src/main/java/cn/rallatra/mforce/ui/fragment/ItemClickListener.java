/*
 * Passes clicks on adapter item views to SchoolListFragment.onAppItemAction, which reads the app
 * entry from the view's tag.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {

    private final SchoolListFragment owner;

    ItemClickListener(SchoolListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.onAppItemAction(v);
    }
}
