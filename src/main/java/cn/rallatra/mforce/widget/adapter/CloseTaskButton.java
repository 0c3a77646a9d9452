/*
 * Drives closing of the host's current task from a button, based on the status of the host
 * message. On each deactivate the status decides the mode: "7" hides the button. "8" looks up the
 * latest status-8 child message for the current user; if that message has a summary, the button
 * switches to a revert/confirm mode that keeps the summary and preview. Any other case shows the
 * configured title. A click in confirm mode opens an agree/disagree dialog handled by
 * CloseTaskDialogListener. Otherwise the click calls sendResult with "7", which opens either an
 * evaluation screen or a reason-entry screen.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.Evaluation;
import cn.rallatra.mforce.ui.FillReason;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

public class CloseTaskButton extends BaseButtonItem {

    private Button button;

    private AlertDialog dialog;
    
    /**
     * The evaluation labels below are read from the widget properties in onViewBound and stay null
     * when the key is absent.
     */
    private String qualityTitle;
    
    private String[] qualityList;
    
    private String efficiencyTitle;
    
    private String[] efficiencyList;
    
    /**
     * Set only when deactivate finds a status-8 child message with a summary; it switches onClick
     * from starting a close to showing the confirm dialog.
     */
    private boolean closeRequested;
    
    /**
     * The child message's summary, later filled with placeholders to form the dialog title;
     * onClick does nothing in confirm mode while it is null.
     */
    private String pendingId;
    
    private String pendingNote;
    
    /**
     * Configured title, put back on the button whenever deactivate leaves confirm mode, since that
     * mode replaces the text with the revert string.
     */
    private String buttonText;

    /**
     * The evaluation screen is chosen only for type "7" when at least one quality or efficiency
     * group has both a title and a non-empty list. For example, type "7" with qualityTitle set, an
     * empty qualityList and no efficiency data falls through to the reason-entry screen. Both
     * branches pass the host message for the given type, serialized to JSON, together with reason.
     */
    void sendResult(String type, String reason) {
        if ("7".equals(type) 
                && ((qualityTitle != null && qualityList != null && qualityList.length > 0)
                || (efficiencyTitle != null && efficiencyList != null && efficiencyList.length > 0))) {
            // Get description info
            WidgetEnvironment host = getHost();
            Context context = host.getContext();
            String name = WidgetHelper.createMessage(host, type).toJson();
            
            Intent intent = Evaluation.createIntent(context, reason, qualityTitle, qualityList,
                    efficiencyTitle, efficiencyList, name);
            WidgetHelper.startIntentFromWidget(host, intent);
        } else {
            WidgetEnvironment host = getHost();
            Context context = host.getContext();
            String name = WidgetHelper.createMessage(host, type).toJson();
            
            Intent intent = FillReason.createIntent(context, name, reason);
            WidgetHelper.startIntentFromWidget(host, intent);
        }
    }

    @Override
    protected final void onViewBound(View view) {
        WidgetNode property = getProperty();
        // The bound view must be a Button, or this cast throws.
        button = (Button) view;
        bindButton(button, property);
        button.setOnClickListener(this);

        buttonText = WidgetHelper.getTitle(property);
        
        // Each evaluation property is read only if present, so a missing key leaves the field at
        // its earlier value, initially null.
        if (property.hasKey("qualityTitle")) {
            qualityTitle = property.getString("qualityTitle");
        }
        if (property.hasKey("qualityList")) {
            qualityList = property.getStringArray("qualityList");
        }
        if (property.hasKey("efficiencyTitle")) {
            efficiencyTitle = property.getString("efficiencyTitle");
        }
        if (property.hasKey("efficiencyList")) {
            efficiencyList = property.getStringArray("efficiencyList");
        }
    }
    
    @Override
    protected final void onStart() {
        super.onStart();

        // Dismisses a confirm dialog that is still showing and drops the reference to it.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    protected final void deactivate() {
        // The type stays null when the host has no message, which leads to the default branch
        // showing the configured title.
        String type = null;
        MqttMessage message = getHost().getAppInfo();
        if (message != null) {
            type = message.getStatus();
        }
        
        // Reset first, so every case except a status-8 child message with a summary leaves the
        // button in plain close mode.
        closeRequested = false;
        if ("8".equals(type)) {
            // request to close this task
            WidgetEnvironment host = getHost();
            Context context = host.getContext();
            AppMsg appMsg = AppMsg.findLatestChild(context, host.getAppId(),
                    host.getMsgId(), "8", UserInfo.getInstance().getUserId());
            // Confirm mode needs the summary because it becomes the dialog title; without it the
            // button shows the normal title.
            if (appMsg != null && appMsg.getSummary() != null) {
                pendingId = appMsg.getSummary();
                pendingNote = appMsg.getPreview();
                button.setText(R.string.widget_task_revert_close);
                closeRequested = true;
            } else {
                button.setText(buttonText);
            }
        } else if ("7".equals(type)) {
            // this task is closed
            button.setVisibility(View.GONE);
            // Returns before the final setVisibility so the button stays hidden for a closed task.
            return;
        } else {
            // default action: close this task
            button.setText(buttonText);
        }

        button.setVisibility(View.VISIBLE);
    }

    @Override
	public void onClick(View v) {
		super.onClick(v);
		
		WidgetNode property = getProperty();
        
        // The click does anything only when isAllowed returns false for the widget property.
        if (!isAllowed(property)) {
            // task is not closed, you can operate
            MqttMessage message = getHost().getAppInfo();
            // A missing message or a task already in status "7" makes the click do nothing.
            if (message == null || "7".equals(message.getStatus())) {
                return;
            }

            if (closeRequested) {
                if (pendingId == null) {
                    return;
                }
                
                // display the confirm dialog
                String title = pendingId;
                String summary = pendingNote;
                
                WidgetEnvironment host = getHost();
                Context context = host.getContext();
                // The title is the stored summary with placeholders filled from the message's
                // supplement list and the current user id.
                title = AppMsgManager.fillPlaceholders(pendingId,
                        host.getAppInfo().getSupplementList(), context,
                        UserInfo.getInstance().getUserId());
                // An empty body is used when the child message had no preview.
                if (summary == null) {
                    summary = "";
                }
                
                // The dialog is kept so onStart can dismiss it.
                dialog = WidgetHelper.showAlertDialog(host, title, summary,
                        context.getString(R.string.widget_task_close_disagree),
                        context.getString(R.string.widget_task_close_agree),
                        new CloseTaskDialogListener(this));
            } else {
                // open fill reason fragment
                sendResult("7", WidgetHelper.getTitle(property));
            }
        }
	}
}
