/*
 * Delete handler for the manager grid. It finds the Contact at the deleted view's own position
 * using getPositionForView and ignores the position argument. It then removes that contact from
 * owner.managers and redraws the manager grid through refreshManagerGrid.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener2;

final class RemoveFirstItemListener implements OnItemDeleteListener2 {

    RemoveFirstItemListener(EditCustomerFragment cardkindedit) {
        owner = cardkindedit;
    }
    
    final EditCustomerFragment owner;

    @Override
    public void onItemDelete(AdapterView parent, View itemView, int position) {
        Contact cont = (Contact) parent.getItemAtPosition(parent.getPositionForView(itemView));
        owner.managers.remove(cont);
        owner.refreshManagerGrid();
    }
}
