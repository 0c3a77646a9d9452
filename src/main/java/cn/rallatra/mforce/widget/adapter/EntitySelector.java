/*
 * Lets the user pick a grade for a form. A click opens the teacher-grade list with the current id,
 * and the list's result (request 3058) stores the chosen id and text and shows the text. onPrepare
 * fills both values from the message extension, parsed as a GradeCourse. submitData blocks saving
 * only when no text is chosen and the widget property requires a value, and then shows the hint
 * text as the message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.GradeCourse;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;

/**
 * 年级、科目选择器
 */
public class EntitySelector extends InputHintWidget {
	private String selectedId;
	private String selectedText;
	
	private boolean dirty = false;
	
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, a result without data, or any request code other than 3058 is passed
		// to the parent widget.
		if (Activity.RESULT_OK == resultCode && data != null) {  
			switch(requestCode) {  
	        case 3058:
	        	// Each extra is applied only if present, so a result carrying just an id keeps the
	        	// earlier text. A null text is shown as an empty string.
	        	if(data.hasExtra("selected_id")) {
	        		selectedId = data.getStringExtra("selected_id");
	        	}
	        	if(data.hasExtra("selected_text")) {
	        		selectedText = data.getStringExtra("selected_text");
	        		setValueText(selectedText != null ? selectedText : "");
	        	}
	        	break;
	        default :
	        	super.onActivityResult(requestCode, resultCode, data);
	        	break;
	        }
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected final void onPrepare(WidgetState state) {
		super.onPrepare(state);
		// An empty extension, or one GradeCourse.parse rejects, leaves the id and text as they
		// were.
		String data = state.getMessageContent().getExtension();
		if(!StringUtil.isEmpty(data)) {
			GradeCourse gradeCourse = GradeCourse.parse(data);
			if(gradeCourse != null) {
				setValueText(gradeCourse.getGradeName());
				selectedId = gradeCourse.getGradeId();
				selectedText = gradeCourse.getGradeName();
			}
		}
	}

	@Override
	protected final boolean submitData(WidgetState state, boolean doSave) {
		boolean shouldContinue = true;
		if(doSave) {
			// Only a save is checked. With doSave false this returns true whatever is selected.
			if(StringUtil.isEmpty(selectedText) && WidgetHelper.isNotNullEnabled(getProperty())) {
				shouldContinue = false;
				WidgetHelper.showMessage(getHost(), getHintText());
			}
		}
		return shouldContinue;
	}

	/**
	 * Returns the chosen grade id, not its text. It is null until a grade is picked or prepared.
	 */
	public final String getStateKey() {
		return selectedId;
	}

	public final String getSelectedText() {
		return selectedText;
	}

	@Override
	public void onClick(View v) {
		WidgetEnvironment env = getHost();
		// The current id, null if none, goes into the list intent. 3058 is the request code
		// onActivityResult matches.
		Intent selectEntity = SelectEntityList.createTeacherGradeIntent(env.getContext(), selectedId);
		WidgetHelper.startIntentForResult(env, selectEntity, 3058);
	}
	
}
