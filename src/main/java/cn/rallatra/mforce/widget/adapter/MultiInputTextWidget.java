/*
 * Multi-line text field whose value is the trimmed content of an EditText, written into the
 * message's content on submit. Starting text comes from the message serialized under the host's
 * question_data argument when the view is built, and again from the widget state in onPrepare.
 * Both paths set suppressTextChange before setText, so the MultiInputTextWatcher does not count
 * that fill as an edit. Only real edits set textChanged, which handleBack returns.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;

import cn.soldalix.mforce.R;

public class MultiInputTextWidget extends Widget {

    private EditText inputEditText;
    private String hintText;
    /**
     * Set right before each setText done by this class and cleared by the watcher on the next
     * change, so exactly one change is skipped.
     */
    boolean suppressTextChange = false;
    boolean textChanged = false;

    @Override
    protected final boolean handleBack() {
        return textChanged;
    }

    @Override
    protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.widget_multi_input_text, container, false);
            inputEditText = (EditText) rootView.findViewById(R.id.widget_multi_input_text);
            // With view-state saving off, the framework does not put back earlier typed text on
            // restore, so the shown text comes from the message instead.
            inputEditText.setSaveEnabled(false);

            WidgetNode node = getProperty();
            hintText = WidgetHelper.getTip(node);
            // The tip is preferred as hint; an empty tip falls back to the title, and a null
            // result becomes an empty hint.
            if (StringUtil.isEmpty(hintText)) {
                hintText = WidgetHelper.getTitle(node);
            }
            inputEditText.setHint(hintText != null ? hintText : "");
            inputEditText.addTextChangedListener(new MultiInputTextWatcher(this));

            WidgetEnvironment env = getHost();
            Bundle args = env.getArguments();
            if (args != null && args.containsKey("question_data")) {
                String messageData = args.getString("question_data");
                if (!StringUtil.isEmpty(messageData)) {
                    MqttMessage message = MqttMessage.parse(messageData);
                    if (message != null) {
                        suppressTextChange = true;
                        String text = message.getContent();
                        inputEditText.setText(text != null ? text : "");
                    }
                }
            }
        }

        return rootView;
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        MqttMessage message = state.getMessageContent();
        if (message != null) {
            suppressTextChange = true;
            String text = message.getContent();
            inputEditText.setText(text != null ? text : "");
        }
    }

    @Override
    protected boolean submitData(WidgetState state, boolean required) {
        String text = inputEditText.getText().toString().trim();

        // Empty input fails only when required and the property enables the not-null check; the
        // message shown is the hint, or a default empty-text string when the hint is empty.
        if (required && StringUtil.isEmpty(text) && WidgetHelper.isNotNullEnabled(getProperty())) {
            WidgetEnvironment env = getHost();
            Context context = env.getContext();
            CharSequence hint = inputEditText.getHint();
            WidgetHelper.showMessage(env,
                    hint != null && hint.length() > 0 ? hint : context.getString(R.string.widget_text_empty));
            return false;
        }

        state.getMessageContent().setContent(text);
        return true;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    protected final String getHint() {
        return hintText;
    }

    protected final String getInputText() {
        return inputEditText.getText().toString().trim();
    }
}
