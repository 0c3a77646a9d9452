/*
 * Lays out child widgets in a LinearLayout and switches a SurveyOptionsView child and a
 * ScoreListField child on or off according to a question type string. The type starts as "1". When
 * the view is first inflated, the host's "grouping" argument can replace it. Child event 1008 can
 * change it later. Each new child and each type change reapplies the current type to whichever of
 * the two children have been added so far.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

public class AnswerTypeContainer extends ChildrenWidget {
    private LinearLayout container;
    private SurveyOptionsView choiceView;
    private ScoreListField inputView;
    private String questionType;

    public AnswerTypeContainer()
    {
        questionType = "1";
    }

    /**
     * Types "3" and "4" hide the choice child and make it read-only. Only "4" shows and enables
     * the input child. So "3" hides both, "4" shows only the input, and "1" or any other value,
     * including null, shows only the choices.
     */
    private void applyQuestionType(String type)
    {
        if (choiceView != null)
        {
            if (("3".equals(type)) || ("4".equals(type)))
            {
                choiceView.setContainerVisibility(8);
                choiceView.setEditable(false);
            }
            else
            {
                choiceView.setContainerVisibility(0);
                choiceView.setEditable(true);
            }
        }

        if (inputView != null)
        {
            if ("4".equals(type))
            {
                inputView.setViewVisibility(0);
                inputView.setEditable(true);
            }
            else
            {
                inputView.setViewVisibility(8);
                inputView.setEditable(false);
            }
        }
    }


    @Override
    protected final View loadView(View view, LayoutInflater layoutInflater, ViewGroup viewGroup)
    {
        View  output;
        // A reused view is returned unchanged, so container and questionType keep the values set
        // on the first inflation.
        if(view != null)
            return  view;

        output  = layoutInflater.inflate(R.layout.widget_view_list, viewGroup, false);

        LinearLayout local  = (LinearLayout) output.findViewById(R.id.widget_container);
        container = local;

        Bundle   arguments = getHost().getArguments();

        if(null != arguments && arguments.containsKey("grouping"))
            this.questionType =  arguments.getString("grouping");

        return  output;
    }

    @Override
    protected final void addChildView(View view, Widget widget)
    {
        // container is set in createView, which must run before any child is added.
        container.addView(view);

        if (widget instanceof SurveyOptionsView) {
            this.choiceView = ((SurveyOptionsView) widget);
        }
        if (widget instanceof ScoreListField) {
            this.inputView = ((ScoreListField) widget);
        }
        // Runs after every child is added, so a child added after a type change still gets the
        // current state.
        applyQuestionType(this.questionType);
    }

    @Override
    protected final void onChildEvent(Widget widget, int i, Object value)
    {
        // Event 1008 is expected to carry the new type as a String; other event codes are ignored.
        if (1008 == i)
            applyQuestionType((String)value);
    }
}
