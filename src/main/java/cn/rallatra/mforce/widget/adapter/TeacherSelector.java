/*
 * A modal input that picks a teacher for the chosen course and writes that teacher into the
 * message's recipients. A sibling event 1011 or 1012 sets the course id from its Bundle's "text"
 * and clears any earlier teacher. Tapping then opens the course teacher list with request code
 * 3037. The result sets the teacher and sends event 1019 with the id. onPrepare restores the
 * teacher from the message's "teacher" entry.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TeacherSelector extends InputHintWidget {
	/**
	 * Read by submitData, where null or empty means no teacher is chosen.
	 */
	private String selectedTeacherId;
	private String courseId;

	public TeacherSelector() {
	}

	@Override
	protected final boolean handleBack() {
		return hasInput;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any OK result sets hasInput, even for another request code or a null data intent.
		// Nothing in this class clears it again.
		if (resultCode == Activity.RESULT_OK) {
			hasInput = true;

			switch (requestCode) {
			case 3037: {
				if (data != null) {
					selectedTeacherId = data.getStringExtra("selected_id");
					String text = data.getStringExtra("selected_text");
					setValueText(text != null ? text : "");
					getHost().sendMessage(this, 1019, selectedTeacherId);
				}
				break;
			}
			}
		}
	}

	@Override
	protected final void onPrepare(WidgetState state) {
		MqttMessage message = state.getMessageContent();

		ContactUser teacher = QuestionUtils.findQuestionById(message,
				"teacher");
		if (teacher != null) {
			selectedTeacherId = teacher.getUserId();

			String value = teacher.getUserName();
			setValueText(value != null ? value : "");
		}
	}

	@Override
	protected final boolean submitData(WidgetState state, boolean validate) {
		MqttMessage message = state.getMessageContent();
		if (message == null)
			return false;

		// Fails only when no teacher is selected and the property demands a value. Without
		// validate, an empty selection passes and simply drops the teacher recipient.
		if (validate) {
			if (StringUtil.isEmpty(selectedTeacherId)
					&& WidgetHelper.isNotNullEnabled(getProperty())) {
				return false;
			}
		}

		List<ContactUser> contactUsers = message.getSupplementList();
		String toUserId = selectedTeacherId;

		// Existing "teacher" recipients are removed first, so repeated submits leave at most the
		// one added below.
		if (contactUsers != null && !contactUsers.isEmpty()) {
			Iterator<ContactUser> it = contactUsers.iterator();
			while (it.hasNext()) {
				ContactUser to = it.next();
				if ("teacher".equals(to.getType())) {
					it.remove();
				}
			}
		}

		if (!StringUtil.isEmpty(toUserId)) {
			Contact contact = Contact.getContactDetail(getHost().getContext(),
					toUserId, UserInfo.getInstance().getUserId());
			// When the contact lookup finds nothing, no teacher is added.
			if (contact != null) {
				if (contactUsers == null) {
					contactUsers = new ArrayList<ContactUser>();
				}

				ContactUser cu = new ContactUser();
				QuestionUtils.copyFromRecordWithStatus(contact, cu,
						"teacher", "1");
				contactUsers.add(cu);
			}
		}

		// The list stays null when there was no list and no teacher contact was found.
		message.setToUsers(contactUsers);
		return true;
	}

	@Override
	protected final boolean isModal() {
		return true;
	}

	@Override
	public void onClick(View v) {
		WidgetEnvironment host = getHost();
		if (StringUtil.isEmpty(courseId)) {
			WidgetHelper.showMessageRes(host,
					R.string.teacher_selector_select_course_first);
		} else {
			WidgetHelper.startIntentForResult(host, SelectEntityList
					.createCourseTeacherIntent(host.getContext(), courseId),
					3037);
		}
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
				// Any course event with data clears the teacher, even when the Bundle has no
				// "text" and the course id keeps its old value.
				selectedTeacherId = null;
				setValueText("");
			}
		}
	}
}
