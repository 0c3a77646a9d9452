/*
 * Single-line text answer that loads initial text, records whether the user has typed, and writes
 * the trimmed text into the message on submit. Initial text comes from the "question_data"
 * content, or else from the property's "value", with the title as hint. Programmatic setText calls
 * set suppressChange first, so InputTextWatcher skips them and hasInput stays false. With
 * inputType "text" the value is kept in the message content, otherwise in its praise field, in
 * both onPrepare and submitData. Under a stageFormCell parent, input is capped at six characters
 * and indented.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

/**
 * 文本输入
 */
public class TextInputCell extends Widget {
    ///是否标记已经输入
    boolean hasInput;

    ///是否一次输入状态
    boolean suppressChange = false;

    ///编辑框
    private EditText editText;

    ///回答
    private String answer;

    ///是否是简答题
    private boolean isTextInput;

    /**
     * Row view returned by getDividerTarget.
     */
    private View itemView;

    public TextInputCell() {

    }

    @Override
    protected final boolean handleBack() {
        // True only after a change the watchers did not treat as programmatic.
        return hasInput;
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_input_text, container, false);

            itemView = view.findViewById(R.id.widget_item);
            editText = (EditText) view.findViewById(R.id.widget_input_text);
            editText.setSaveEnabled(false);
            // The watcher is attached before the initial setText calls below, which is why each of
            // them sets suppressChange first.
            editText.addTextChangedListener(new InputTextWatcher(this));

            WidgetEnvironment env = getHost();
            WidgetNode property = getProperty();

            Bundle bundle = env.getArguments();
            if (bundle != null && bundle.containsKey("question_data")) {
                MqttMessage m = MqttMessage.parse(bundle.getString("question_data"));

                if (m != null) {
                    answer = m.getContent();
                }
            }

            // A saved answer wins over the property's "value", and the title hint is set only when
            // there is no saved answer.
            if (!StringUtil.isEmpty(answer)) {
                suppressChange = true;
                editText.setText(answer);
            } else {
                editText.setHint(WidgetHelper.getTitle(property));

                if (property.hasKey("value")) {
                    String text = property.getString("value");

                    if (text != null) {
                        suppressChange = true;
                        editText.setText(text);
                    }
                }
            }

            // 简答题
            int left = 0;
            // The type test ignores case, so "TEXT" also selects the short-answer path.
            if (property.hasKey("inputType")
                && "text".equalsIgnoreCase(property
                        .getString("inputType"))) {

                isTextInput = true;
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                Widget parent = getParentWidget();

                if (parent != null && "stageFormCell".equals(parent.getWidgetType())) {
                    // This cap of 6 matches the limit LengthLimitWatcher warns about.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            6)});
                    editText.addTextChangedListener(new LengthLimitWatcher(this));
                    left = env.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.widget_input_text_margin_left);
                }
            }

            if (left != 0) {
                // The cast requires the EditText's parent in the layout to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
                params.leftMargin = left;
                editText.setLayoutParams(params);
            }

            // Puts the cursor after any loaded text.
            editText.setSelection(editText.length());
        }

        return view;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    protected void onPrepare(WidgetState state) {
        MqttMessage m = state.getMessageContent();

        if (m != null) {
            String text = "";

            // The field read here must match the one submitData writes, keyed on the same
            // isTextInput flag.
            if (!isTextInput) {
                // 非简答
                text = m.getPraise();
            } else {
                // 简答
                text = m.getContent();
            }

            if (!StringUtil.isEmpty(text)) {
                suppressChange = true;
                editText.setText(text);
            }
        }
    }

    @Override
    protected boolean submitData(WidgetState state, boolean report) {
        // Surrounding whitespace is trimmed, so a box of spaces counts as empty.
        String value = editText.getText().toString().trim();

        if (report && StringUtil.isEmpty(value)
            && WidgetHelper.isNotNullEnabled(getProperty())) {
            WidgetHelper.showTextFieldEmptyMessage(getProperty(), getHost());
            return false;
        }

        MqttMessage m = state.getMessageContent();

        if (!isTextInput) {
            //非简答
            m.setPraise(value);
        } else {
            //简答
            m.setContent(value);
        }

        return true;
    }

    @Override
    protected final View getDividerTarget() {
        return itemView;
    }

    public final void setText(String text) {
        // Unlike the loading paths, this call does not set suppressChange, so the watcher counts
        // it as input; it does nothing before loadView has run.
        if (editText != null) {
            editText.setText(text);
        }
    }

    public final String getText() {
        return (editText != null) ? editText.getText().toString() : "";
    }
}
