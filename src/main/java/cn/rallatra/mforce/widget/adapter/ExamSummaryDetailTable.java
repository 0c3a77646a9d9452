/*
 * Changes what a row click opens: the behavior of the row's course, with the row name as caption
 * and the inherited contact id and contact name, but without grouping or extension type.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;

import cn.rallatra.mforce.extend.school.grades.GradeTableRow;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ExamSummaryDetailTable extends GradeExamSummaryTable{
	@Override
	protected final void onSummaryItemClick(WidgetEnvironment widget,
			String linkMsgId, GradeTableRow i) {
		String title = i.getName();
		Bundle data = new Bundle();
		data.putString("caption_title",title);
		data.putString("contact_id", getHasInputKey());
		data.putString("contact_name", getContactName());
		WidgetHelper.openBehavior(widget, widget.getAppId(),
				i.getCourse(), linkMsgId, data);
	}
	
}
