/*
 * Contact picker that accepts only members of type 1, 13 or 0 and, after a successful pick for
 * request 3004, makes sure the current user is among the selected members. ContactSelectorFragment
 * supplies the selection list, grid refresh and input marking; the overrides here give fixed
 * settings such as the "to" role, source type 1 and state key 3009.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.List;

public class UserPickerFragment extends ContactSelectorFragment {

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3004: {
				super.onActivityResult(requestCode, resultCode, data);

				WidgetEnvironment host = getHost();
				// When a selection list exists, the current user is inserted at index 0 only if no
				// member's contact ID matches, and then the grid is redrawn. Without a list, the
				// user is added by ID.
				if (getSelectedMembers() != null) {
					boolean exist = false;
					List<Contact> members = getSelectedMembers();
					String userId = UserInfo.getInstance().getUserId();
					for (Contact member : members) {
						if (StringUtil.equalsNonNull(userId, member.getContactId())) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						Contact contact = Contact.getContactDetail(host.getContext(), UserInfo
								.getInstance().getUserId(), UserInfo.getInstance().getUserId());
						getSelectedMembers().add(0, contact);
						refreshGrid();
					}
				} else {
					addMembers(new String[] { UserInfo.getInstance().getUserId() });
				}

				markHasInput();

				break;
			}
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	protected final boolean acceptMember(Contact contact) {
		return contact.getType() == 1
				|| contact.getType() == 13
				|| contact.getType() == 0;
	}

	@Override
	protected final int getSourceType() {
		return 1;
	}

	@Override
	protected final boolean canSubmitEmpty() {
		return false;
	}

	@Override
	protected final String getMemberRole() {
		return "to";
	}

	@Override
	protected final int getInputStateKey() {
		return 3009;
	}

	@Override
	protected final boolean isSelectSelfByDefault() {
		// Selecting self by default is on only for this exact class; a subclass falls back to the
		// parent's rule.
		if (UserPickerFragment.class.equals(getClass())) {
			return true;
		}
		return super.isSelectSelfByDefault();
	}

	@Override
	protected final String[] getInitialSelectedIds() {
		return new String[] { "2" };
	}
}
