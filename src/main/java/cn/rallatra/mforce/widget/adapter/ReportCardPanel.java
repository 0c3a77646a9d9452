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

/**
 * Form container that keeps typed references to known children so fillReport can read their
 * values.
 */
public class ReportCardPanel extends ChildrenWidget {
	private ClassSelectFragment basicPanel;
	private CourseSelector detailPanel;
	private TextInputItem textPanel;
	private SoundOnSwitchFragment tablePanel;

	@Override
	protected final View loadView(View paramView, LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup) {
		if (paramView == null) {
			paramView = paramLayoutInflater.inflate(R.layout.widget_view_list, paramViewGroup, false);
			ViewGroup localViewGroup = (ViewGroup) paramView.findViewById(R.id.widget_container);
			setChildrenContainer(localViewGroup);
		}
		return paramView;
	}

	@Override
	protected final void onChildAdded(Widget paramWidget) {
		// A later child of the same type replaces the earlier reference. Every child, known or
		// not, still reaches super.
		if ((paramWidget instanceof ClassSelectFragment)) {
			this.basicPanel = ((ClassSelectFragment) paramWidget);
		} else if ((paramWidget instanceof CourseSelector)) {
			this.detailPanel = ((CourseSelector) paramWidget);
		} else if ((paramWidget instanceof TextInputItem)) {
			this.textPanel = ((TextInputItem) paramWidget);
		} else if ((paramWidget instanceof SoundOnSwitchFragment)) {
			this.tablePanel = ((SoundOnSwitchFragment) paramWidget);
		}
		super.onChildAdded(paramWidget);
	}

	@Override
	protected final boolean submitData(WidgetState paramWidgetState, boolean paramBoolean) {
		ScoreInfo scoreInfo = null;
		WidgetEnvironment localWidgetEnvironment = getHost();
		String cId = null;
		String scoreClassName = null;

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
			// The rank switch value is never validated.
			str3 = this.tablePanel.getSoundValue();
		}
		String reportCardName = null;
		if (this.textPanel != null) {
			reportCardName = this.textPanel.getStateKey();
		}
		if (paramBoolean) {
			// Checks run in order: class, course, then name. An absent panel skips its check, and
			// the first failure shows a message and returns false.
			if ((StringUtil.isEmpty(cId)) && (this.basicPanel != null)) {
				WidgetHelper.showEmptySelectorMessage(this.basicPanel.getProperty(), localWidgetEnvironment);
				return false;
			}
			if ((StringUtil.isEmpty(str2)) && (this.detailPanel != null)) {
				WidgetHelper.showEmptySelectorMessage(this.detailPanel.getProperty(), localWidgetEnvironment);
				return false;
			}

			if ((StringUtil.isEmpty(reportCardName)) && (this.textPanel != null)) {
				WidgetHelper.showTextFieldEmptyMessage(this.textPanel.getProperty(), localWidgetEnvironment);
				return false;
			}
		}
		MqttMessage localMqttMessage = paramWidgetState.getMessageContent();

		// Existing content is the base. A new ScoreInfo is used only when the content is empty or
		// fails to parse.
		String str1 = localMqttMessage.getContent();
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
		// The title falls back to "", while the content field may hold null.
		localMqttMessage.setTitle(reportCardName != null ? reportCardName : "");
		scoreInfo.setRankSwitch(str3);
		localMqttMessage.setContent(scoreInfo.toJson());
		// Class id and course are also copied into the category and grouping fields.
		localMqttMessage.setCategoryId(cId);
		localMqttMessage.setGrouping(str2);
		localMqttMessage.setExtensionType("1");

		return true;
	}
}
