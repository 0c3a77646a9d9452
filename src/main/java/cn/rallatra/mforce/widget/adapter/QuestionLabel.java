/*
 * Label that shows a question's kind and its text, parsed from the question_data argument when the
 * view is first inflated. The grouping code picks the kind label, and the content text view also
 * serves as the divider target.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * 问题类的标签
 */
public class QuestionLabel extends Widget {
    private TextView modelView;
    private TextView contentView;
    /**
     * Parsed once in loadView; it stays null when there is no question_data argument or when
     * parsing yields null.
     */
    private MqttMessage question;

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_question_label, container, false);

            modelView = (TextView) convertView.findViewById(R.id.question_model);
            contentView = (TextView) convertView.findViewById(R.id.question_content);
            WidgetEnvironment h = getHost();
            Bundle bundle = h.getArguments();
            // Without question_data, both text views keep their layout defaults.
            if (bundle != null && bundle.containsKey("question_data")) {
                question = MqttMessage.parse(bundle.getString("question_data"));
                // This local variable shadows the field but refers to the same parsed message.
                MqttMessage question = this.question;
                Context context = getHost().getContext();
                if (question != null) {

                    String model = question.getGrouping();
                    if (!StringUtil.isEmpty(model)) {
                        String s = null;
                        // Grouping codes 1 and 4 both map to the single label, 2 to the multi
                        // label and 3 to the answer label; any other code leaves s null and the
                        // model view untouched.
                        if ("1".equals(model) || "4".equals(model)) {
                            s = context.getString(R.string.widget_question_single);
                        } else if ("2".equals(model)) {
                            s = context.getString(R.string.widget_question_multi);
                        } else if ("3".equals(model)) {
                            s = context.getString(R.string.widget_question_answer);
                        }
                        if (!StringUtil.isEmpty(s)) {
                            // The model view is made visible only when a label was found.
                            modelView.setVisibility(View.VISIBLE);
                            modelView.setText(s);
                        }
                    }

                    String content = question.getContent();
                    // Null content is shown as empty text.
                    contentView.setText(content != null ? content : "");
                }
            }
        }
        return convertView;
    }

    @Override
    protected final View getDividerTarget() {
        // Null until loadView has run.
        return contentView;
    }
}
