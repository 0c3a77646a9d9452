package cn.rallatra.mforce.widget.adapter;

import android.view.View;

/**
 * Answer list of a question reply ("answerReplyList"), shown like AnswerListCell. After each tap
 * its AdapterRefreshHandler notifies the parent message, so lists showing the question refresh.
 */
public class QuestionReplyFragment extends AnswerListCell {
    private AdapterRefreshHandler refreshHandler;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (refreshHandler == null) {
            refreshHandler = new AdapterRefreshHandler(this);
        }
        refreshHandler.sendEmptyMessage(1);
    }
}
