package cn.rallatra.mforce.widget.adapter;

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
 * Multi-line text field of a form, such as the guide of an event ("eventGuide"). The text is
 * loaded from the form's message with getAnswerText and written back with saveAnswer; by default
 * it is kept in the message extension. An empty text is refused only when the property is marked
 * not-null.
 */
public class AnswerTextFragment extends Widget {

    private EditText editText;

    private View itemView;

    /**
     * Set once a non-empty text was loaded or typed.
     */
    private boolean hasText;

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_input_text, container, false);
            itemView = view.findViewById(R.id.widget_item);
            editText = (EditText) view.findViewById(R.id.widget_input_text);
            editText.setSaveEnabled(false);
            // Allows several lines, unlike AnswerCellBase, which uses the same layout.
            editText.setSingleLine(false);
            WidgetNode property = getProperty();
            editText.setHint(WidgetHelper.getTitle(property));
            // The property value is only a starting text. It does not set hasText, but handleBack
            // still sees it through the box length.
            if (property.hasKey("value")) {
                String text = property.getString("value");
                if (!StringUtil.isEmpty(text)) {
                    editText.setText(text);
                    editText.setSelection(editText.length());
                }
            }
        }
        return view;
    }

    /**
     * The stored text of the message; the extension by default.
     */
    protected String getAnswerText(MqttMessage message) {
        // An override must read the same field that saveAnswer writes, or the saved text will not
        // load again.
        return message.getExtension();
    }

    /**
     * Writes the text into the message; into the extension by default.
     */
    protected void saveAnswer(String text, MqttMessage message) {
        message.setExtension(text);
    }

    @Override
    protected final boolean handleBack() {
        // True if a non-empty answer was loaded or the box holds any characters at all, including
        // only spaces.
        return hasText || (editText != null && editText.length() > 0);
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        MqttMessage m = state.getMessageContent();
        // Does nothing before the view is loaded. An empty stored text leaves the property value
        // in the box.
        if (m != null && editText != null) {
            String text = getAnswerText(m);
            if (!StringUtil.isEmpty(text)) {
                // Stays set even if the user later clears the box.
                hasText = true;
                editText.setText(text);
                editText.setSelection(editText.length());
            }
        }
    }

    /**
     * Saves the trimmed text into the form's message.
     */
    @Override
    protected final boolean submitData(WidgetState state, boolean report) {
        // "" before the view is loaded, which counts as empty when reporting.
        String value = editText != null ? editText.getText().toString().trim() : "";
        if (report && StringUtil.isEmpty(value) && WidgetHelper.isNotNullEnabled(getProperty())) {
            WidgetHelper.showTextFieldEmptyMessage(getProperty(), getHost());
            return false;
        }
        // The state must hold a message here, because saveAnswer receives it as is.
        saveAnswer(value, state.getMessageContent());
        return true;
    }

    @Override
    protected final View getDividerTarget() {
        return itemView;
    }
}
