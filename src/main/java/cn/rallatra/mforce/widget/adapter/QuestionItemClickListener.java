/*
 * Opens the owner's configured behavior to edit an existing question. It passes the question as
 * JSON with action 1, its display number as "question_id", and its grouping under "grouping", the
 * key AnswerTypeContainer reads from its arguments. The result returns to QuestionListFragment
 * under request code 3011.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

final class QuestionItemClickListener implements View.OnClickListener
{
    final QuestionListFragment owner;
    private MqttMessage question;
    private String questionId;

    public QuestionItemClickListener(QuestionListFragment questionListFragment, MqttMessage mqttMessage, String id)
    {
        owner = questionListFragment;
        question = mqttMessage;
        questionId = id;
    }

    @Override
    public final void onClick(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("question_data", question.toJson());
        bundle.putInt("question_action", 1);
        bundle.putString("question_id", questionId);

        bundle.putString("grouping", question.getGrouping());
        WidgetHelper.openBehaviorFromProperty(owner.getProperty(), owner.getHost(), bundle, 3011);
    }
}
