/*
 * Shows a confirm button for a question and, when it is tapped, finishes the host with an intent
 * built from a copy of the current message content. Visibility is decided once, when the view is
 * bound, from the host arguments: the parsed question, an end time and a cc flag. The end time is
 * kept in a field so the click handler can check the deadline again.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class ConfirmQuestionWidget extends BaseButtonItem {
    private View button;
    private String endTime;
    private MqttMessage question;
    
    @Override
    protected final void onViewBound(View view) {
        // inflateItem returns the button that later visibility changes act on, while the click
        // listener goes on the whole bound view.
        button = inflateItem(view, getProperty(), R.drawable.ic_ok);
        view.setOnClickListener(this);
        
        WidgetEnvironment env = getHost();
        
        String userId = UserInfo.getInstance().getUserId();
        String type = null;
        String fromId = null;
        boolean isCC = false;
        
        Bundle args = env.getArguments();
        if (args != null) {
            if (args.containsKey("question_data")) {
                String dataStr = args.getString("question_data");
                if (!StringUtil.isEmpty(dataStr)) {
                    question = MqttMessage.parse(dataStr);
                    if (question != null) {
                        type = question.getValue();
                        fromId = question.getFromUserId();
                    }
                }
            }
            
            if (args.containsKey("end_time")) {
                endTime = args.getString("end_time");
            }
            
            if (args.containsKey("cc_myself")) {
                isCC = args.getBoolean("cc_myself", false);
            }
        }
        
        // Hidden when the question's value is "7", or when StringUtil.equalsNonNull matches the
        // current user id to the sender id and the user is not cc'd.
        if ("7".equals(type) || (StringUtil.equalsNonNull(userId, fromId) && !isCC)) {
            button.setVisibility(View.GONE);
        } else {
            Context c = env.getContext();
            // Past the answer deadline the button is hidden as well; both sides of the comparison
            // are epoch milliseconds.
            long mills = TimeFormatUtil.getTimeMillis(endTime);
            long current = System.currentTimeMillis();
            if (current > mills) {
                // 当前时间大于结束回答时间，隐藏按钮
                button.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        WidgetEnvironment env = getHost();
        Context c = env.getContext();
        long mills = TimeFormatUtil.getTimeMillis(endTime);
        long current = System.currentTimeMillis();
        // The deadline is checked again on click because time may have passed since the view was
        // bound.
        if (current > mills) {
            // 当前时间大于结束回答时间，隐藏按钮
            button.setVisibility(View.GONE);
        }

        MqttMessage dm = null;
        // The message is copied only when setLoading(true) returns true; a null copy means no
        // result is sent.
        if (env.setLoading(true)) {
            dm = env.getMenuHelper().copyMessageContent();
        }
        if (dm != null) {
            // The result intent carries the copied message's id and content.
            WidgetHelper.finishWithResult(env, QuestionDetailFragment.newIntent(dm.getId(), dm.getContent()));
        }
    }
}
