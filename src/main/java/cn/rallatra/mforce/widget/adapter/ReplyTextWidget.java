/*
 * Free-text reply input whose text becomes the message content on submit. The view is inflated
 * once, takes its hint from the property's tip, and may be prefilled from the host's share extra;
 * onPrepare then overwrites it with the message content. A ReplyTextChangeWatcher sets
 * hasUserInput on edits, and handleBack returns that flag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.common.replyexplain.EditTextView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

public class ReplyTextWidget extends Widget {
    /** True if the user put some text into this reply */
    boolean hasUserInput = false;

    /** When set, the next text change is skipped once */
    boolean suppressTextChange = false;

    /**
     * Read from groupingToAppId; when true, submit also sets the message grouping to the host's
     * app id.
     */
    private boolean syncToAppId = false;
    private EditTextView inputView;
    private String hintText;

    public ReplyTextWidget() {
    }

    @Override
    protected final boolean handleBack() {
        return hasUserInput;
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            ReplyTextChangeWatcher updateTextWatcher = null;
            view = inflater.inflate(R.layout.widget_no_bar_input_text, container, false);
            inputView = ((EditTextView) view.findViewById(R.id.widget_input_text));
            WidgetNode property = getProperty();
            hintText = WidgetHelper.getTip(property);

            if (!StringUtil.isEmpty(hintText)) {
                // An empty tip keeps the layout's own hint.
                inputView.setHint(hintText);
            }

            // Without the key, syncToAppId stays false.
            if (property.hasKey("groupingToAppId")) {
                syncToAppId = WidgetHelper.isTrueProperty(property, "groupingToAppId");
            }

            // The watcher is attached before the share prefill, so that prefill counts as user
            // input unless suppressTextChange is set first.
            updateTextWatcher = new ReplyTextChangeWatcher(this);
            inputView.addTextChangedListener(updateTextWatcher);

            Bundle arguments = getHost().getArguments();

            if (arguments != null && arguments.containsKey(ShareExtras.extraContent)) {
                String content = arguments.getString(ShareExtras.extraContent);
                inputView.setText(content != null ? content : "");
            }
        }

        return view;
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        super.onPrepare(state);
        MqttMessage information = state.getMessageContent();
        String content = information.getContent();
        // A null content clears the field, replacing any prefilled share text.
        inputView.setText(content != null ? content : "");
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean refuseEmpty) {
        WidgetEnvironment host = getHost();
        // submitData returns true whatever the text, even with refuseEmpty set, so empty text
        // becomes empty content.
        String text = inputView.getEditText().getText().toString(); //获取输入框的值
        MqttMessage information = state.getMessageContent(); //信息内容
        information.setContent(text); //输入框的值放到了信息的内容中了

        if (syncToAppId) {
            information.setGrouping(host.getAppId());
        }

        return true;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }
}
