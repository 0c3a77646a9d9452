/*
 * Click listener wrapped around another listener. A click on the view with id widget_grid_delete
 * first calls owner.onDeleteButtonClicked. Then every click, on any view, is passed on to the
 * delegate, so the owner's delete handling always runs before the delegate sees that click.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

final class DeleteAwareClickListener implements View.OnClickListener {

    /** Forwarding click events to this listener. */
    private View.OnClickListener delegate;

    private MemberGridView memberGrid;

    public DeleteAwareClickListener(EditCustomerFragment cardKindEt, View.OnClickListener delegate, MemberGridView memberGrid) {
        this.owner =cardKindEt;
        this.delegate = delegate;
        this.memberGrid = memberGrid;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.widget_grid_delete:
            owner.onDeleteButtonClicked();
            break;
        default:
            break;
        }
        delegate.onClick(v);
    }
    
    final  EditCustomerFragment owner;
}
