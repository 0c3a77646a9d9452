/*
 * Handles taps on the member grid of a ContactPickerField. Position 0 opens the course contact
 * list, and every other position falls back to the parent listener. Opening the list needs a
 * course id already set on the field. Without one, a message is shown and the tap reports false.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public final class ContactPickerGridHandler extends
		ContactSelectorMenuListener {
	final ContactPickerField pickerField;

	public ContactPickerGridHandler(ContactPickerField field) {
		super(field);
		pickerField = field;
	}

	@Override
	public final boolean onMemberClick(MemberGridView view, int position,
			View contentView, Object data) {
		boolean result;

		switch (position) {
		case 0: {
			// 选择联系人
			if (StringUtil.isEmpty(pickerField.courseId)) {
				WidgetHelper
						.showMessageRes(pickerField.getHost(),
								R.string.teacher_selector_select_course_first);
				result = false;
			} else {
				WidgetEnvironment host = pickerField.getHost();
				UiUtil.hideSoftInput(host.getContext(),
						contentView.getWindowToken());
				WidgetHelper.clearCurrentFocus(contentView);

				String[] selectedIds = pickerField.getSelectedIds();
				// A field with no selection yet passes an empty array instead of null.
				if (selectedIds == null) {
					selectedIds = new String[0];
				}

				String[] requiredIds = selectedIds;

				// When the current user may not be picked, their id is appended to the required
				// ids only. For example, selected [a, b] gives required [a, b, me], while the
				// selected ids stay [a, b].
				if (!pickerField.includeSelf) {
					requiredIds = new String[selectedIds.length + 1];
					System.arraycopy(selectedIds, 0, requiredIds, 0,
							selectedIds.length);
					String currentUserId = UserInfo.getInstance().getUserId();
					requiredIds[selectedIds.length] = currentUserId;
				}

				// Whatever the launch call returns becomes this tap's result.
				result = WidgetHelper.startIntentForResult(
						host,
						SelectContactList.buildCourseIntent(host.getContext(),
								selectedIds, requiredIds, pickerField.courseId,
								pickerField.teacherId), pickerField.getInputStateKey());
			}
			break;
		}
		default: {
			result = super.onMemberClick(view, position, contentView, data);
		}
		}

		return result;
	}
}
