/*
 * Turns the grid's item-delete callback into a call to the owner's onManagerItemClick, dropping
 * the position; that method is empty in ClassInfoFragment.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener2;

public final class ManagerItemClickListener implements OnItemDeleteListener2 {
	final ClassInfoFragment owner;
	
	public ManagerItemClickListener(ClassInfoFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onItemDelete(AdapterView parent, View initiator,
			int position) {
		owner.onManagerItemClick(parent, initiator);
	}
}
