/*
 * Starts adding a question: it numbers the new question one past the owner's list size ("1" when
 * the list is null) and opens the owner's configured behavior with action 3. It uses request code
 * 3011, so QuestionListFragment.onActivityResult receives the new question.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

final class NewQuestionClickListener implements View.OnClickListener
{
    final QuestionListFragment owner;

    NewQuestionClickListener(QuestionListFragment questionListFragment)
    {
        owner = questionListFragment;
    }

    @Override
    public final void onClick(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("question_id", owner.questions == null ? "1" : String.valueOf(1 + owner.questions.size()));
        bundle.putInt("question_action", 3);
        WidgetHelper.openBehaviorFromProperty(owner.getProperty(), owner.getHost(), bundle, 3011);
    }
}
