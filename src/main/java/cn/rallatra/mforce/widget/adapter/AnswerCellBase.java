package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * Text answer cell: one edit box whose hint is the property title. The answer of "question_data"
 * (or else the property "value") is loaded into it, and submitData writes the trimmed text to the
 * message content. Subclasses change how the answer is saved.
 */
abstract class AnswerCellBase extends Widget implements TextWatcher {

    private EditText editText;

    private View itemView;

    private String hint;

    /**
     * Set by edits of the user; text loaded in code does not count.
     */
    private boolean hasInput;

    private boolean loading;

    @Override
    protected final boolean handleBack() {
        // Stays true once the user has typed, even if the box was cleared again.
        return hasInput;
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // The view is built and filled only once; a view passed back in keeps its text and
        // watcher.
        if (view == null) {
            view = inflater.inflate(R.layout.widget_input_text, container, false);
            itemView = view.findViewById(R.id.widget_item);
            editText = (EditText) view.findViewById(R.id.widget_input_text);
            // Keeps Android from restoring old box text over the loaded answer when the view is
            // recreated.
            editText.setSaveEnabled(false);

            WidgetEnvironment env = getHost();
            WidgetNode property = getProperty();
            hint = WidgetHelper.getTitle(property);
            editText.setHint(hint);

            String text = null;
            Bundle bundle = env.getArguments();
            // The answer in "question_data" comes first. If its content is empty, the property
            // "value" is used instead.
            if (bundle != null && bundle.containsKey("question_data")) {
                MqttMessage m = MqttMessage.parse(bundle.getString("question_data"));
                if (m != null) {
                    text = m.getContent();
                }
            }
            if (StringUtil.isEmpty(text) && property.hasKey("value")) {
                text = property.getString("value");
            }
            if (!StringUtil.isEmpty(text)) {
                loading = true;
                editText.setText(text);
                loading = false;
                // Puts the cursor after the loaded text.
                editText.setSelection(editText.length());
            }
            // The watcher is added only after the initial text is set, so loading an answer never
            // sets hasInput.
            editText.addTextChangedListener(this);
        }
        return view;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    protected final View getDividerTarget() {
        return itemView;
    }

    /**
     * The trimmed input, or "" before the view is loaded.
     */
    protected final String getInputText() {
        return editText != null ? editText.getText().toString().trim() : "";
    }

    /**
     * The hint shown in the empty box: the property title.
     */
    protected final String getHint() {
        return hint;
    }

    /**
     * Refuses an empty answer only when reporting and the property is marked not-null.
     */
    @Override
    protected boolean submitData(WidgetState state, boolean report) {
        String value = getInputText();
        // Spaces alone trim to "" and count as empty. Without report, an empty answer is still
        // written.
        if (report && StringUtil.isEmpty(value) && WidgetHelper.isNotNullEnabled(getProperty())) {
            WidgetHelper.showTextFieldEmptyMessage(getProperty(), getHost());
            return false;
        }
        // An empty box writes "", never null.
        state.getMessageContent().setContent(value);
        return true;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Text set while loading is true is not counted as user input.
        if (!loading) {
            hasInput = true;
        }
    }
}
