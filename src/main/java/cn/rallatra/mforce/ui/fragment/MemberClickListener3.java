/*
 * Serves as the manager grid's click listener in OrganizationInfoFragment, opening a contact's
 * info screen for clicks with flag 2.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

final class MemberClickListener3 implements MemberGridListener {

	final OrganizationInfoFragment fragment;

	MemberClickListener3(OrganizationInfoFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onMemberClick(MemberGridView memberGridView, int flag, View view, Object obj) {
		boolean result = false;
		if(flag == 2) {
			Contact model = (Contact)obj;
			// Unlike the fragment's own member-grid handler, this starts the activity without a
			// request code, so coming back from it causes no reload.
			fragment.startActivity(ContactInfo.createIntentWithAvatar(fragment.getActivity(), model.getType(), model.getContactId(), model.getName(), model.getAvatar(), false));
			result = true;
		}
		
		return result;
	}
}
