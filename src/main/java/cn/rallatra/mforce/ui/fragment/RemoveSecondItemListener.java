/*
 * Delete handler for the member grid. It finds the Contact by the deleted view's position from
 * getPositionForView rather than the position argument. It then removes that contact from
 * owner.members and redraws the member grid through refreshMemberGrid.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener2;

final class RemoveSecondItemListener implements OnItemDeleteListener2 {

    RemoveSecondItemListener(EditCustomerFragment cardkindedit) {
        owner = cardkindedit;
    }
    final EditCustomerFragment owner;

    @Override
    public void onItemDelete(AdapterView parent, View itemView, int position) {
        Contact cont = (Contact) parent.getItemAtPosition(parent.getPositionForView(itemView));
        owner.members.remove(cont);
        owner.refreshMemberGrid();
    }
}
