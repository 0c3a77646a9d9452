/*
 * Parent widget of a report card form that keeps typed references to its class, course, name and
 * rank-switch children as they are added. On submit it reads each child's value, stops at the
 * first required field left empty, then merges the values into the ScoreInfo JSON in the message
 * content. It also copies the name, class and course onto the message's own fields.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

public class ReportCardPanel extends ChildrenWidget {
	private ClassSelectFragment basicPanel;
	private CourseSelector detailPanel;
	private TextInputItem textPanel;
	private SoundOnSwitchFragment tablePanel;

	@Override
	protected final View loadView(View view, LayoutInflater layoutInflater, ViewGroup container) {
		// The layout is inflated only once; a recycled view is returned as it is.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.widget_view_list, container, false);
			ViewGroup childContainer = (ViewGroup) view.findViewById(R.id.widget_container);
			// Added children are placed inside widget_container.
			setChildrenContainer(childContainer);
		}
		return view;
	}

	@Override
	protected final void onChildAdded(Widget widget) {
		// A later child of the same type replaces the earlier reference.
		if ((widget instanceof ClassSelectFragment)) {
			this.basicPanel = ((ClassSelectFragment) widget);
		} else if ((widget instanceof CourseSelector)) {
			this.detailPanel = ((CourseSelector) widget);
		} else if ((widget instanceof TextInputItem)) {
			this.textPanel = ((TextInputItem) widget);
		} else if ((widget instanceof SoundOnSwitchFragment)) {
			this.tablePanel = ((SoundOnSwitchFragment) widget);
		}
		super.onChildAdded(widget);
	}

	@Override
	protected final boolean submitData(WidgetState widgetState, boolean submit) {
		ScoreInfo scoreInfo = null;
		WidgetEnvironment widgetEnvironment = getHost();
		String cId = null;
		String scoreClassName = null;

		// A missing child leaves its value null and skips its check below.
		if (this.basicPanel != null) {
			cId = this.basicPanel.getSelectedId();
			scoreClassName = this.basicPanel.getStateKey();
		}
		String str2 = null;
		if (this.detailPanel != null) {
			str2 = this.detailPanel.getCourseText();
		}
		String str3 = null;
		if (this.tablePanel != null) {
			str3 = this.tablePanel.getSoundValue();
		}
		String reportCardName = null;
		if (this.textPanel != null) {
			reportCardName = this.textPanel.getStateKey();
		}
		// Checks run only on a real submit, in the order class, course, name; the first failure
		// shows a message and rejects. The rank-switch value is never checked.
		if (submit) {
			if ((StringUtil.isEmpty(cId)) && (this.basicPanel != null)) {
				WidgetHelper.showEmptySelectorMessage(this.basicPanel.getProperty(), widgetEnvironment);
				return false;
			}
			if ((StringUtil.isEmpty(str2)) && (this.detailPanel != null)) {
				WidgetHelper.showEmptySelectorMessage(this.detailPanel.getProperty(), widgetEnvironment);
				return false;
			}

			if ((StringUtil.isEmpty(reportCardName)) && (this.textPanel != null)) {
				WidgetHelper.showTextFieldEmptyMessage(this.textPanel.getProperty(), widgetEnvironment);
				return false;
			}
		}
		MqttMessage mqttMessage = widgetState.getMessageContent();

		String str1 = mqttMessage.getContent();
		// An existing score is parsed and updated, so fields this panel does not set, such as a
		// report card table, stay as they were.
		if (!(StringUtil.isEmpty(str1))) {
			scoreInfo = ScoreInfo.parseScore(str1);
		}
		if (scoreInfo == null) {
			scoreInfo = new ScoreInfo();
		}
		scoreInfo.setClassId(cId);
		scoreInfo.setCourse(str2);
		scoreInfo.setClassName(scoreClassName);
		scoreInfo.setReportCardName(reportCardName);
		// The title is never null: a missing name becomes "".
		mqttMessage.setTitle(reportCardName != null ? reportCardName : "");
		scoreInfo.setRankSwitch(str3);
		mqttMessage.setContent(scoreInfo.toJson());
		// Category and grouping repeat the class id and the course text.
		mqttMessage.setCategoryId(cId);
		mqttMessage.setGrouping(str2);
		mqttMessage.setExtensionType("1");

		return true;
	}
}
