/*
 * Edits one batch text for a form message. The text is read from the message's grouping when the
 * widget is prepared, changed in a separate single-line editor screen opened on click, and written
 * back into the grouping, together with the host's behavior id, on submit. The click and the
 * result handler share request code 3025, and the edited flag records whether a non-empty text
 * came back.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

public class BatchInfoItem extends AbstractTextFormItem {
    private String text;
    private boolean edited;

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
        case 3025:
            if (data != null) {
                final String askVariable = data.getStringExtra("text");
                // The returned text replaces the stored one even when it is empty, but only a
                // non-empty text marks the item edited and updates the shown value.
                text = askVariable;
                if (!StringUtil.isEmpty(askVariable)) {
                    edited = true;
                    setValueText(askVariable);
                }
            }
            break;
        }
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        final MqttMessage data = state.getMessageContent();
        if (data != null) {
            text = data.getGrouping();
        }
    }

    @Override
    protected final boolean handleBack() {
        // True only after the editor has returned a non-empty text.
        return edited;
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean checked) {
        boolean valid = false;
        final WidgetEnvironment host = getHost();
        // Loop that runs once so that each failed check can break out with valid still false.
        do {
            if (checked && StringUtil.isEmpty(text)
                    && WidgetHelper.isNotNullEnabled(getProperty())) {
                WidgetHelper.showMessageRes(host, R.string.widget_batch_info_empty_err);
                break;
            }

            final MqttMessage data = state.getMessageContent();
            // Without message content there is nowhere to store the text, so submission fails
            // without showing a message.
            if (data == null) {
                break;
            }

            data.setBehaviorId(host.getBehaviorId());
            data.setGrouping(text);
            valid = true;
        } while (false);
        return valid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.widget_child_container:
            final WidgetEnvironment host = getHost();
            final Context context = host.getContext();
            final String title = context.getString(R.string.widget_batch_info);
            final String error = context.getString(R.string.widget_batch_info_empty_err);
            final String hint = error;
            // Limits the edited text to 200 characters; request code 3025 routes the editor's
            // result back to onActivityResult.
            int maxLength = 200;

            final Intent intent = SingleTextEditor.newLimitedIntent(context, title, text, error, hint, maxLength);
            WidgetHelper.startIntentForResult(host, intent, 3025);
            break;
        }
    }
}
