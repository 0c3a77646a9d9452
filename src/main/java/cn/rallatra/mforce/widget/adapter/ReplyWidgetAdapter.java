/*
 * Container widget that takes a course title and a selected entity from its child widgets and
 * writes them into the outgoing message. onChildAdded remembers the last SchoolCourseSelectWidget
 * and the last EntitySelector added. submitData reads them, builds a GradeCourse from whichever
 * values are non-empty and stores it as the message extension.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.GradeCourse;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

public class ReplyWidgetAdapter extends ChildrenWidget {
	private SchoolCourseSelectWidget titleSection;
	private EntitySelector contentSection;

	@Override
	protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup container) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.widget_view_list, container, false);
			setChildrenContainer((ViewGroup) rootView.findViewById(R.id.widget_container));
		}
		return rootView;
	}

	@Override
	protected final void onChildAdded(Widget widget) {
		super.onChildAdded(widget);
		if (widget instanceof SchoolCourseSelectWidget) {
			titleSection = (SchoolCourseSelectWidget) widget;
		} else {
			if (widget instanceof EntitySelector) {
				contentSection = (EntitySelector) widget;
			}
		}
	}

	@Override
	protected final boolean submitData(WidgetState state, boolean required) {
		String title = null;

		String id = null;
		String knowledgeName = null;
		if (titleSection != null) {
			title = titleSection.getCourseText();
		}

		if (contentSection != null) {
			id = contentSection.getStateKey();
			knowledgeName = contentSection.getSelectedText();
		}

		// A GradeCourse is created only when at least one value is non-empty. Each setter runs
		// only for a non-empty value, so absent parts stay unset.
		GradeCourse knowledge = null;
		if (!StringUtil.isEmpty(title) || !StringUtil.isEmpty(id)
				|| !StringUtil.isEmpty(knowledgeName)) {
			knowledge = new GradeCourse();
			if (!StringUtil.isEmpty(title)){
				knowledge.setCourseName(title);
				}
			if (!StringUtil.isEmpty(id)){
				knowledge.setGradeId(id);
				}
			if (!StringUtil.isEmpty(knowledgeName)){
				knowledge.setGradeName(knowledgeName);
				}
		}

		MqttMessage msg = state.getMessageContent();

		// The selected key also becomes the message category; with no key, the category keeps
		// whatever value it already had.
		if (!StringUtil.isEmpty(id)) {
			msg.setCategoryId(id);
		}
		if (knowledge != null) {
			msg.setExtension(knowledge.toJson());
		} else {
			// The extension is cleared to null when nothing was chosen, which drops any earlier
			// value.
			msg.setExtension(null);
		}
		// Always reports success; nothing here blocks submission.
		return true;
	}
}
