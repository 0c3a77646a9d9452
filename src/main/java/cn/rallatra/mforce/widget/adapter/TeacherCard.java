package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * Teacher row of a course card ("cardTeacherShow"): the name of the message's "teacher" member,
 * shown like the course row of CourseCardWidget. Hidden when there is no such member.
 */
public class TeacherCard extends DrawableTextItem {

	@Override
	protected final int getDrawableRes() {
		return R.drawable.ic_card_person;
	}

	@Override
	protected final void deactivate() {
		WidgetEnvironment host = getHost();
		ContactUser contactUser = QuestionUtils.findQuestionByKey(host, "teacher");
		// Without a "teacher" member the content row hides. A member without a name still shows
		// the row, with an empty value.
		if (contactUser == null) {
			setContentVisibility(View.GONE);
		} else {
			setContentVisibility(View.VISIBLE);
			String text = contactUser.getUserName();
			setLabeledValue(text != null ? text : "");
		}
	}
}
