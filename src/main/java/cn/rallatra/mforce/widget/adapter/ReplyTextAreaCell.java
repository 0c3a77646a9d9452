/*
 * Multi-line reply box that prefills the user's name in 【】 brackets, optionally caps the length,
 * and writes the trimmed text into the message content on submit. loadView configures the
 * ReplyExplainView from the "length" and "inputType" properties, and onPrepare replaces the
 * prefill with saved content when there is any. handleBack reports hasText, which ReplyTextWatcher
 * updates in text mode and onPrepare sets when saved content is loaded.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.common.replyexplain.ReplyExplainView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

/**
 * 回复&多行文本输入
 */
public class ReplyTextAreaCell extends Widget {

    ///是否已有输入内容
    boolean hasText;

    ///最大长度
    private int maxLength = 500;

    ///是否是文本输入
    private boolean isTextMode;

    private ReplyExplainView replyView;

    public ReplyTextAreaCell() {

    }

    @Override
    protected final boolean handleBack() {
        // True once the box holds text, as tracked by ReplyTextWatcher or onPrepare.
        return hasText;
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_input_text_area, container, false);
            
            replyView = (ReplyExplainView) view.findViewById(R.id.widget_input_text);
            // With saving disabled, the EditText doesn't restore its own state; its content comes
            // only from loadView and onPrepare.
            replyView.getEditText().setSaveEnabled(false);

            WidgetNode property = getProperty();
            String length = WidgetHelper.getLength(property);

            // initInput, resetFocus and setMaxLength run only when a length property is present.
            if (!StringUtil.isEmpty(length)) {
                try {
                    maxLength = Integer.parseInt(length);
                } catch (NumberFormatException e) {
                    // A length that isn't a number leaves maxLength at 500, which is then applied.
                    e.printStackTrace();
                }
                replyView.initInput();
                replyView.resetFocus();
                replyView.setMaxLength(maxLength);
            }

            EditText editText = replyView.getEditText();

            if (property.hasKey("inputType")) {
                // The comparison is case-insensitive because the value is lowercased first.
                isTextMode = "text".equals(property.getString(
                        "inputType").toLowerCase());

                if (isTextMode) {
                    // The watcher is added before the name prefill, so a non-empty prefill already
                    // sets hasText in text mode.
                    editText.addTextChangedListener(new ReplyTextWatcher(this));

                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            WidgetEnvironment env = getHost();
            Context context = env.getContext();
            String userId = UserInfo.getInstance().getUserId();
            final StringBuilder sb = new StringBuilder();
            final String account = UserManager.getUserAccount(context, userId);

            // 以【姓名】作为初始内容
            if (!StringUtil.isEmpty(account)) {
                // The display name is looked up by the account of the current user; without a name
                // the box starts empty.
                String name = Contact.getNameById(context, account, userId);

                if (!StringUtil.isEmpty(name)) {
                    sb.append("【").append(name).append("】");
                }
            }

            editText.setText(sb.toString());
            // Puts the cursor after the prefill so typing continues after the name.
            editText.setSelection(editText.length());
            editText.setSingleLine(false);
        }

        return view;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        String text = null;
        MqttMessage m = state.getMessageContent();

        if (m != null) {
            text = m.getContent();

            // Empty saved content keeps the prefilled name.
            if (!StringUtil.isEmpty(text)) {
                hasText = !StringUtil.isEmpty(text);
                replyView.getEditText().setText(text);
            }
        }
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean report) {
        String value = replyView.getEditText().getText().toString().trim();

        // An empty trimmed value fails only when reporting and the property marks the field as
        // required.
        if (report && StringUtil.isEmpty(value)
            && WidgetHelper.isNotNullEnabled(getProperty())) {
            WidgetHelper.showTextFieldEmptyMessage(getProperty(), getHost());
            return false;
        }

        state.getMessageContent().setContent(value);

        return true;
    }
}
