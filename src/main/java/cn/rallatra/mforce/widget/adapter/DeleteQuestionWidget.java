/*
 * Delete button for a question. On first load it reads the question id, an action code and the
 * question data from the host arguments, inflates the delete layout and decides what is visible.
 * On click it copies the current message content, sets its id to that question id, and finishes
 * the host with a QuestionListFragment intent built with code 2.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.rallatra.mforce.logic.message.FileExtension;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class DeleteQuestionWidget extends Widget implements View.OnClickListener {
    private String id;
    /**
     * Stays -1 when no question_action argument was given.
     */
    private int action = -1;
    private boolean isVisible = true;
    
    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup viewGroup) {
        if (view == null) {
            Bundle args = getHost().getArguments();
            if (args != null) {
                if (args.containsKey("question_id")) {
                    id = args.getString("question_id");
                }
                
                if (args.containsKey("question_action")) {
                    action = args.getInt("question_action");
                }
                
                if (args.containsKey("question_data")) {
                    String data = args.getString("question_data");
                    FileExtension handleType = FileExtension.parse(data);
                    boolean hidden = false;
                    if (handleType != null) {
                        String extension = handleType.getExtension();
                        // The whole widget is hidden only when the parsed extension equals
                        // "FALSE", ignoring case. Data that cannot be parsed, or any other value,
                        // keeps it shown.
                        hidden = "FALSE".equalsIgnoreCase(extension);
                    }
                    
                    if (hidden) {
                        this.isVisible = false;
                    }
                }
            }

            view = inflater.inflate(R.layout.widget_btn_delete, viewGroup, false);

            Button delete = (Button) view.findViewById(R.id.widget_delete);
            delete.setOnClickListener(this);
            
            // Action 1 makes the button visible explicitly; other values leave the layout's own
            // visibility.
            if (action != -1) {
                if (action == 1) {
                    delete.setVisibility(View.VISIBLE);
                }
            }
            
            // Hiding the root view overrides whatever visibility the button itself has.
            if (!isVisible) {
                view.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.widget_delete:
            WidgetEnvironment env = getHost();
            MqttMessage dm = null;
            // No copy is made unless setLoading(true) returns true, and with a null copy nothing
            // is sent.
            if (env.setLoading(true)) {
                dm = env.getMenuHelper().copyMessageContent();
            }
            if (dm != null) {
                dm.setId(id);
                WidgetHelper.finishWithResult(env, QuestionListFragment.buildIntent(dm, 2));
            }
            break;
            
        default:
            break;
        }
    }
}
