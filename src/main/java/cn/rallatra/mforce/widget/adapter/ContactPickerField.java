/*
 * A contact selector whose candidate list depends on a course and a teacher picked by sibling
 * widgets. Events 1011 and 1012 carry a Bundle whose "text" becomes the course id, and event 1019
 * carries the teacher id. Either one clears the selection and empties the grid.
 * ContactPickerGridHandler reads both ids.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;

import java.util.List;

import cn.rallatra.mforce.widget.core.Widget;

public class ContactPickerField extends ContactSelectorFragment {
	String teacherId, courseId;

	public ContactPickerField() {
	}

	private void reload() {
		clearSelectedMembers();
		getGridAdapter().setItems((List) null);
		refreshGrid();
	}

	@Override
	protected final ContactSelectorMenuListener createMenuListener() {
		getHost().getContext();
		return new ContactPickerGridHandler(this);
	}

	@Override
	protected final void onChildEvent(Widget child, int messageType, Object data) {
		if (data != null) {
			switch (messageType) {
			case 1011:
			case 1012:
				Bundle bundle = (Bundle) data;
				if (bundle != null && bundle.containsKey("text")) {
					courseId = bundle.getString("text");
				}
				reload();
				break;
			case 1019:
				teacherId = (String) data;
				reload();
				break;
			default:
				break;
			}
		}
	}
}
