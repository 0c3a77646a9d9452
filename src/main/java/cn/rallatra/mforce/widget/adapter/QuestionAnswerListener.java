/*
 * Opens the answer behavior for one question when clicked, using the question's behavior id as the
 * widget type and request code 3013. Before serializing, the question's parent id is set to the
 * fragment's messageType, and the fragment's finishedBy and alreadyRead travel as "end_time" and
 * "cc_myself". A null question or an empty behavior id makes the click do nothing.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class QuestionAnswerListener implements View.OnClickListener {
    private MqttMessage question;
    final QuestionDetailFragment fragment;

    public QuestionAnswerListener(QuestionDetailFragment detailFragment, MqttMessage question) {
        this.fragment= detailFragment;
        this.question = question;
    }

    @Override
    public final void onClick(View view) {
        if (this.question != null)
        {
            String widgetType = this.question.getBehaviorId();
            if (!StringUtil.isEmpty(widgetType))
            {
                WidgetEnvironment environment = this.fragment.getHost();
                Bundle bundle = new Bundle();

                // This changes the shared question object itself, so the parent id stays set after
                // the click.
                question.setParentId(this.fragment.messageType);
                bundle.putString("question_data", question.toJson());

                bundle.putString("end_time", this.fragment.finishedBy);
                bundle.putBoolean("cc_myself", this.fragment.alreadyRead);
                WidgetHelper.openBehavior(environment,
                        environment.getAppId(),
                        question.getId(),
                        widgetType,
                        bundle,
                        3013);
            }
        }
    }
}
