/*
 * Routes member clicks from the class-director grid to the owner's onManagerMemberClick, passing
 * the grid's type as the position and returning whether it was handled.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.view.View;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

public final class ManagerGridListener implements MemberGridListener {
	final ClassInfoFragment owner;
	
	public ManagerGridListener(ClassInfoFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onMemberClick(MemberGridView view, int type, View v,
			Object obj) {
		return owner.onManagerMemberClick(type, obj);
	}
}
