package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

/**
 * One-line text input bound to one field of the message. Subclasses say which field through
 * readValue and writeValue (TextFieldItem: extension, NoteTextWidget: title).
 */
public abstract class TextInputItem2 extends Widget implements TextWatcher {

    /** Set once the user has typed; text loaded in code does not count. */
    private boolean hasInput;
    /**
     * True only while code sets the text, so afterTextChanged does not count that as user input.
     */
    private boolean suppressChange;
    private EditText editText;
    private View itemView;

    protected abstract String readValue(MqttMessage message);

    protected abstract void writeValue(MqttMessage message, String value);

    @Override
    protected boolean handleBack() {
        // Returns true only once the user has typed. The flag is never cleared.
        return hasInput;
    }

    @Override
    protected boolean isModal() {
        return true;
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_input_text, container, false);
            itemView = view.findViewById(R.id.widget_item);
            editText = (EditText) view.findViewById(R.id.widget_input_text);
            // The EditText does not restore its own saved text. Its text always comes from the
            // property and the message.
            editText.setSaveEnabled(false);
            editText.addTextChangedListener(this);

            WidgetNode property = getProperty();
            editText.setHint(WidgetHelper.getTitle(property));
            // A "value" property is the initial text; a stored message value replaces it in
            // onPrepare.
            if (property.hasKey("value")) {
                String text = property.getString("value");
                if (text != null) {
                    setTextSilently(text);
                }
            }
        }
        return view;
    }

    @Override
    protected void onPrepare(WidgetState state) {
        MqttMessage message = state.getMessageContent();
        if (message != null && editText != null) {
            String text = readValue(message);
            // An empty stored value keeps the text already loaded.
            if (!StringUtil.isEmpty(text)) {
                setTextSilently(text);
            }
        }
    }

    /**
     * With report set, an empty trimmed text fails when the property is marked not-null.
     * Otherwise the trimmed text is written, possibly empty.
     */
    @Override
    protected boolean submitData(WidgetState state, boolean report) {
        // With no EditText bound, the value is empty. That fails a not-null field when reported,
        // and otherwise writes an empty string.
        String value = editText != null ? editText.getText().toString().trim() : "";
        if (report && StringUtil.isEmpty(value)
                && WidgetHelper.isNotNullEnabled(getProperty())) {
            WidgetHelper.showTextFieldEmptyMessage(getProperty(), getHost());
            return false;
        }
        writeValue(state.getMessageContent(), value);
        return true;
    }

    @Override
    protected View getDividerTarget() {
        return itemView;
    }

    private void setTextSilently(String text) {
        suppressChange = true;
        // setText calls afterTextChanged synchronously, so the flag must be set around this call.
        editText.setText(text);
        suppressChange = false;
        // The cursor goes to the end of the loaded text.
        editText.setSelection(editText.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!suppressChange) {
            // Any edit by the user, including a deletion, sets the flag.
            hasInput = true;
        }
    }
}
