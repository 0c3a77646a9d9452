/*
 * Renders a question's answer options as a vertical list of checkbox rows and turns the checked
 * rows into a comma-separated id string on submit. The question arrives as JSON in the host
 * arguments. Its children, or else answers fetched from storage for the app, question and current
 * user, become the rows, and a stored BusinessText for the question supplies the ids checked
 * earlier. The question type, the cc_myself flag and the end time decide whether the list is
 * locked. Clicking a row or its box leaves only that row checked.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.BusinessText;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.util.Date;
import java.util.List;

public class AnswerListWidget extends Widget implements View.OnClickListener{
	private List<MqttMessage> answers;
	/**
	 * Comma-separated answer ids, loaded from the stored BusinessText and overwritten on each
	 * submit.
	 */
	private String selectedIds;
	private String questionId;
	private String questionType;
	private LinearLayout container;
	private String grouping;
	private Date endTime;
	private boolean ccMyself;
	/**
	 * True when the warning row sits at child 0 of the container; submitData uses it to map child
	 * indexes back to answers.
	 */
	private boolean warningShown;
	
	@Override
    protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup parent){
		// Parsing and inflation happen only on the first load; a reused root view is returned
		// unchanged.
		if(rootView == null) { 
			rootView = inflater.inflate(R.layout.widget_view_list,parent, false);
			container = (LinearLayout)rootView.findViewById(R.id.widget_container);
			
			WidgetEnvironment host = getHost();
			Bundle args = host.getArguments();
			if(args != null) {
				if(args.containsKey("question_data")) {
					String json = args.getString("question_data");
					if(!StringUtil.isEmpty(json)) {
						MqttMessage questionMessage = MqttMessage.parse(json);
						if(questionMessage != null) {
							WidgetEnvironment actor = getHost();
							Context context = actor.getContext();
							
							questionId = questionMessage.getId();
							questionType = questionMessage.getValue();
							answers = questionMessage.getChildren();
							// When the question carries no child messages, the answers are fetched
							// from storage for this app, question and user.
							if(answers == null || answers.isEmpty()) {
								answers = MessageQueries.getMsgDataList(context, actor.getAppId(), questionMessage.getId(), UserInfo.getInstance().getUserId());
							}
							grouping = questionMessage.getGrouping();
							
							// A null question id is looked up as the empty string.
							BusinessText businessText = BusinessText.findByRef(context, questionId != null ? questionId : "", UserInfo.getInstance().getUserId());
							if(businessText != null) {
								selectedIds = businessText.getTextContent();
							}
							
						}
					}
				}
				if(args.containsKey("end_time")) {
					host.getContext(); 
					String endDateTime = args.getString("end_time");
					// A missing end_time value is parsed as the empty string.
					endTime = TimeFormatUtil.parseGmtTime(endDateTime != null ? endDateTime : "");
				}
				if(args.containsKey("cc_myself")) {
					ccMyself = args.getBoolean("cc_myself", false);
				}
			}
			
			// editable lists start with a warning row, so answer rows are shifted by one
			warningShown = !isLocked();
			if(warningShown) {
				View noticeView = getHost().getInflater().inflate(R.layout.full_warn_text, container,
						false);
				container.addView(noticeView);
			}
			
			if(answers != null && !answers.isEmpty() && container != null) {
				WidgetEnvironment host1 = getHost();
				int groupCount = answers.size();
				LayoutInflater inflater1 = host1.getInflater(); 
				Date current = new Date();
				for(int i = 0; i < groupCount; i++) {
					View answerView = null;
					// Existing children are reused, and the offset of one skips the warning row:
					// with the warning shown and three answers, answer 0 maps to child 1 and
					// answer 2 to child 3.
					if(warningShown) {
						answerView = container.getChildAt(i + 1);
					}else{
						answerView = container.getChildAt(i);
					}
					if(answerView == null) {
						answerView = inflater1.inflate(R.layout.widget_score_answer_list_item, container, false);
						container.addView(answerView);
					}

					answerView.setOnClickListener(this);
					CheckBox checkBox = (CheckBox) answerView.findViewById(R.id.check);
					TextView header = (TextView)answerView.findViewById(R.id.lable_txt);
					TextView answerAndContent = (TextView)answerView.findViewById(R.id.widget_form_item_key_1);
					TextView spaceAndChoice = (TextView)answerView.findViewById(R.id.widget_form_item_key_2);
					LinearLayout answerContainer = (LinearLayout)answerView.findViewById(R.id.widget_child_container_2);
					
					checkBox.setOnClickListener(this);
					MqttMessage answerMessage = answers.get(i);
					if(answerMessage != null) {
						String type = answerMessage.getValue();
						String extension = answerMessage.getExtension();
						String contentId = answerMessage.getId();
						String answerChoice = answerMessage.getPraise();
						String answerContent = answerMessage.getContent();
						header.setVisibility(View.GONE);
						// Same test as isLocked: a type "7" question, a false or absent cc flag,
						// or an end time already past makes every row read-only.
						boolean isReadOnly = "7".equals(questionType) || !ccMyself || (endTime != null && endTime.before(current));
						// Read-only rows show the answer's extension as a header when it is
						// non-empty.
						if(isReadOnly && !StringUtil.isEmpty(extension)) {
							header.setVisibility(View.VISIBLE);
							header.setText(extension);
						}
						
						// A row with a visible header, other than the last row, gets the
						// divider-less background; every other row gets the single-item
						// background.
						if(header.getVisibility() == View.VISIBLE && i != groupCount - 1) {
							answerContainer.setBackgroundResource(R.drawable.bg_pref_item_divider_none_normal);
						}else {
							answerContainer.setBackgroundResource(R.drawable.bg_pref_item_single_normal);
						}
						// Wrapping both sides in commas makes the match exact: with selectedIds
						// "3,12", id "1" does not match ",3,12," but "12" does. Answers of type
						// "7" are always checked.
						if("7".equals(type) || (selectedIds != null && ("," + selectedIds + ",").contains("," + contentId + ","))) {
							checkBox.setChecked(true);
						}if(isReadOnly) {
							checkBox.setClickable(false);
							answerView.setClickable(false);
							// In a read-only list, unchecked boxes are hidden so that only the
							// chosen answers show a mark.
							if(!checkBox.isChecked()) {
								checkBox.setVisibility(View.INVISIBLE);
							}
						}
						answerAndContent.setText(answerChoice == null ? "" : answerChoice);
						spaceAndChoice.setText(answerContent == null ? "" : answerContent);
					}
				}
			}
		}
		return rootView;
	}
	
	/**
	 * Locked when the question type is "7", cc_myself was false or absent, or the end time has
	 * passed.
	 */
	private boolean isLocked() {
		Date current = new Date();
		boolean readOnly = "7".equals(questionType) || !ccMyself || (endTime != null && endTime.before(current));
		return readOnly;
	}
	
	@Override
    protected final boolean submitData(WidgetState state, boolean checkEnabled) {
		MqttMessage message = state.getMessageContent();
		
		boolean isSuccess = message != null;
		if(isSuccess) {
			StringBuilder answerIds = new StringBuilder();
			int childCount = container.getChildCount();
			// Walks every container child. When the warning row was added, child 0 is that row, so child i
			// maps to answers[i - 1].
			for(int i = 0; i < childCount; i++) {
				View answerView = container.getChildAt(i);
				if(answerView != null) {
					CheckBox checkBox = (CheckBox)answerView.findViewById(R.id.check);
					if(checkBox != null && checkBox.isChecked()) {
						if(warningShown) {
							answerIds.append(answers.get(i - 1).getId());
						}else {
							answerIds.append(answers.get(i).getId());
						}
						// A comma follows each checked id except one in the last child: with
						// children A, B and C, and A and C checked, the result is idA,idC.
						if(childCount > 1 && i < childCount - 1) {
							answerIds.append(",");
						}
					}
				}
			}
			// Written on every submit, so unchecking every box clears the earlier selection.
			selectedIds = answerIds.toString();
			// With checking enabled, an empty selection on a widget whose property is marked
			// not-null shows a message and fails, and the message is left unwritten.
			if(checkEnabled && StringUtil.isEmpty(selectedIds) && WidgetHelper.isNotNullEnabled(getProperty())) {
				WidgetHelper.showMessageRes(getHost(), R.string.answer_list_selector_empty);
				isSuccess = false;
			}else {
				message.setId(questionId != null ? questionId : "");
				message.setContent(selectedIds != null ? selectedIds : "");
			}
		}
		
		return isSuccess;
	}
	
	@Override
    protected final void onStart() {
        super.onStart();

        if (answers != null) {
        	answers.clear();
        }
    }
	
	/**
	 * Gives single-choice behaviour. The clicked box is toggled first when the row itself was
	 * clicked, then found among the container's children, then checked while every other box is
	 * unchecked. So clicking an already checked box leaves it checked.
	 */
	public void onClick(View v){
	
		switch (v.getId()) {
		case R.id.answer_view:
		case R.id.check:
			
			CheckBox checkBox = null;
			if(v.getId() == R.id.answer_view) {
				checkBox = (CheckBox)v.findViewById(R.id.check);
				checkBox.toggle();
			}else{
				checkBox = (CheckBox)v;
			}
			if(checkBox != null) {
				int count = container.getChildCount();
				int selectedIndex = -1;
				View answerView = null;
				CheckBox answerCheckBox = null;
				for(int i = 0; i < count; i++){
					answerView = container.getChildAt(i);
					if (answerView != null) {
						answerCheckBox = (CheckBox) answerView
								.findViewById(R.id.check);
						// A reference comparison against each child's box gives the child index of
						// the clicked box.
						if (checkBox == answerCheckBox) {
							selectedIndex = i;
						}
					}
				}
				if (selectedIndex != -1) { // Found
					int answerCount = container.getChildCount();
					for (int i = 0; i < answerCount; i++) {
						answerView = container.getChildAt(i);
						if (answerView != null) {
							answerCheckBox = (CheckBox) answerView.findViewById(R.id.check);
							if (answerCheckBox != null) {   
								if (i == selectedIndex) {
									answerCheckBox.setChecked(true);
								} else {
									answerCheckBox.setChecked(false);
								}
							}
						}
					}
				}
			}

			break;

		default:
			break;
		}
	}

}
