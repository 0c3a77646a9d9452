/*
 * Edits the list of child questions of the widget's message. onPrepare takes the list from the
 * state. The view shows a title row, one numbered row per question and a final new-question row.
 * submitData writes the list back as the message's children. Tapping a row opens a behavior under
 * request code 3011. onActivityResult then applies the returned question by action: 1 overwrites
 * the matching question, 2 removes it, 3 appends it. Every applied result marks the list modified
 * and rebuilds the rows, reusing the cached title row, new-question row and recycled item views.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionListFragment extends Widget {
    private LinearLayout container;
    /**
     * Package-visible so NewQuestionClickListener can read its size when numbering a new question.
     */
    List<MqttMessage> questions;
    /**
     * Set by every applied 3011 result and returned from handleBack; nothing here resets it.
     */
    private boolean modified;
    private View newQuestionButton, newQuestionItem, titleView;
    /**
     * Item rows detached by refreshItems, taken before inflating new ones; created on first use.
     */
    private ArrayList<View> recycledViews;

    /**
     * Puts a question and an action under the same "question_data" and "question_action" extras
     * that onActivityResult reads for request 3011.
     */
    public static Intent buildIntent(MqttMessage mqttMessage, int i) {
        Bundle bundle = new Bundle();
        bundle.putString("question_data", mqttMessage.toJson());
        bundle.putInt("question_action", i);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Looks for the first question whose id equals the given one. If the loop reaches the end, i
     * is reset to 0, so the first question is the one updated or removed. With flag true the
     * returned data is copied into the existing object, which keeps its position; with false that
     * entry is removed. A null or empty list is left unchanged.
     */
    private void updateQuestion(MqttMessage question, boolean flag) {
        if (questions != null && !questions.isEmpty()) {
            int i = 0;

            do {
                if (i >= questions.size()) {
                    i = 0;
                    break;
                }
                if (StringUtil.equalsNonNull(questions.get(i).getId(), question.getId()))
                    break;

                i++;

            } while (true);

            if (flag) {
                question.copyTo(questions.get(i));
            } else {
                questions.remove(i);
            }
        }
    }

    /**
     * Rebuilds the container: every child is detached and item rows go to recycledViews. Then the
     * title row, one row per question and the new-question row are added in that order. Does
     * nothing until loadView has set container.
     */
    private void refreshItems(List<MqttMessage> list) {
        if (container != null) {

            while (container.getChildCount() > 0) {
                View child = container.getChildAt(0);

                // The title and new-question rows live in their own fields and are re-added, so
                // they are never recycled.
                if (child != titleView && child != newQuestionItem) {
                    if (recycledViews == null) {
                        recycledViews = new ArrayList<View>();
                    }
                    recycledViews.add(child);
                }
                container.removeView(child);
            }

            if (container != null) {
                if (titleView == null) {
                    WidgetEnvironment environment = getHost();
                    Context context = environment.getContext();
                    titleView = environment.getInflater().inflate(R.layout.widget_question_title, container, false);

                    TextView questionTitleView = (TextView) titleView.findViewById(R.id.widget_title_text);
                    String title = WidgetHelper.getTitle(getProperty());

                    if (StringUtil.isEmpty(title)) {
                        title = context.getString(R.string.widget_question);
                    }

                    questionTitleView.setText(title == null ? "" : title);

                }
                container.addView(titleView);
            }

            if (list != null && !list.isEmpty()) {

                int number = 0;

                for (MqttMessage mqttMessage : list) {
                    if (mqttMessage != null) {
                        // number counts only non-null entries, so labels stay consecutive. For
                        // example, [a, null, b] shows 1 and 2.
                        number++;
                        if (mqttMessage != null) {
                            // A question without an id takes its display number as id, which gives
                            // updateQuestion an id to match a returned question against.
                            if (StringUtil.isEmpty(mqttMessage.getId())) {
                                mqttMessage.setId(String.valueOf(number));
                            }
                            View itemView;

                            WidgetEnvironment environment = getHost();
                            Context context = environment.getContext();

                            if (recycledViews != null && !recycledViews.isEmpty()) {

                                itemView = recycledViews.remove(0);

                            } else {

                                itemView = environment.getInflater().inflate(R.layout.question_list_item, container, false);

                            }
                            TextView describe = (TextView) itemView.findViewById(R.id.widget_form_item_key);

                            String content = mqttMessage.getContent();
                            if (content == null) {
                                content = "";
                            }
                            describe.setText(context.getString(R.string.widget_question_item_describe, number, content));

                            itemView.findViewById(R.id.widget_child_container)
                                    .setOnClickListener(new QuestionItemClickListener(this, mqttMessage, String.valueOf(number)));

                            container.addView(itemView);
                        }
                    }
                }
            }
            if (container != null) {
                // Built once. newQuestionButton is also what getDividerTarget returns, so it stays
                // null until the first refreshItems.
                if (newQuestionItem == null) {
                    newQuestionItem = getHost()
                            .getInflater()
                            .inflate(R.layout.question_list_item, container, false);

                    newQuestionButton = newQuestionItem.findViewById(R.id.widget_child_container);

                    newQuestionButton.setOnClickListener(new NewQuestionClickListener(this));

                    ((TextView)(newQuestionItem.findViewById(R.id.widget_form_item_key))).setText(R.string.widget_question_list_new_question);
                }
                container.addView(newQuestionItem);
            }
        }
    }

    @Override
    protected final boolean handleBack() {
        return modified;
    }

    @Override
    protected final View loadView(View view, LayoutInflater layoutInflater, ViewGroup viewgroup) {

        if (view == null) {
            view = layoutInflater.inflate(R.layout.widget_view_list, viewgroup, false);
            container = (LinearLayout) view.findViewById(R.id.widget_container);
            refreshItems(questions);
        }
        return view;
    }

    @Override
    protected final void onActivityResult(int i, int j, Intent data) {
        // Only result code -1 is handled, and data must then carry extras.
        if (j == -1) {
            switch (i) {
                case 3011:
                     modified = true;
                    if (questions == null) {
                        questions = new ArrayList<MqttMessage>();
                    }
                    Bundle bundle = data.getExtras();
                    MqttMessage temp = MqttMessage.parse(bundle.getString("question_data"));
                    // A missing action defaults to 3, so the question is appended.
                    switch (bundle.getInt("question_action", 3)) {

                        default:
                            break;
                        case 1:
                            updateQuestion(temp, true);
                            break;
                        case 2:
                            updateQuestion(temp, false);
                            break;
                        case 3:
                            questions.add(temp);
                            break;
                    }
                    refreshItems(questions);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected final void onPrepare(WidgetState widgetstate) {
        // If loadView has not run yet, refreshItems does nothing here, and loadView later builds
        // the rows from this list.
        questions = widgetstate.getMessageContent().getChildren();
        refreshItems(questions);
        super.onPrepare(widgetstate);
    }

    /**
     * With flag set, an empty list on a property that isNotNullEnabled accepts shows a message and
     * returns false. Otherwise the questions go into a new list, and flag also clears each
     * question's id on the objects themselves. An empty list is stored as null children. The
     * result is true only when the state holds a message.
     */
    @Override
    protected final boolean submitData(WidgetState widgetState, boolean flag) {
        boolean saved = false;
        if (flag && (questions == null || questions.isEmpty()) && WidgetHelper.isNotNullEnabled(getProperty())) {
            WidgetHelper.showMessageRes(getHost(), R.string.widget_question_list_empty_question);
        } else {
            MqttMessage message = widgetState.getMessageContent();

            if (message != null) {
                ArrayList<MqttMessage> output;

                if (questions != null && !questions.isEmpty()) {
                    output = new ArrayList<MqttMessage>();

                    for (MqttMessage messageNew : questions) {
                        if (flag) {
                            messageNew.setId((String) null);
                        }
                        output.add(messageNew);
                    }
                } else {
                    output = null;
                }

                message.setChildren(output);
                saved = true;
            }
        }

        return saved;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (questions != null) {
            // Empties the list object in place before dropping the reference.
            questions.clear();
            questions = null;
        }
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    protected final View getDividerTarget() {
        return newQuestionButton;
    }
}
