/*
 * Form row that holds the question selection type, a string defaulting to "1", together with the
 * display extension stored beside it. The starting type and extension come from the message under
 * the host's question_data argument. Tapping the row opens the configured behavior with the
 * current type, and that screen answers with an intent built by buildResultIntent.
 * onActivityResult unpacks that intent to update the shown hint, the background and the host. On
 * submit the type and extension are written to the message's grouping and extension.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;

import cn.soldalix.mforce.R;

public class QuestionSelectorWidget extends AbstractTextFormItem implements View.OnClickListener {
    private static final int REQUEST_CODE_SELECT_TYPE = 3012;

    /**
     * Keys shared by buildResultIntent and onActivityResult; the type key also carries the current
     * type to the selection screen.
     */
    static final String EXTRA_SELECTION = "question_selection";
    static final String EXTRA_SELECTION_HINT = "question_selection_hint";
    static final String EXTRA_SELECTION_SHOW = "question_selection_show";
    private String selectionType;
    private String selectionHint;
    private String selectionShow;
    /**
     * Becomes true on any successful activity result, whatever its request code, and is what
     * handleBack returns.
     */
    private boolean hasSelection;

    public static Intent buildResultIntent(String type, String hint, String extension) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SELECTION, type);
        bundle.putString(EXTRA_SELECTION_HINT, hint);
        bundle.putString(EXTRA_SELECTION_SHOW, extension);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        return intent;
    }

    public QuestionSelectorWidget() {
        selectionType = "1";
    }

    private void updateBackground(View rootView) {
        // Type "3" draws the row with its own single-item background; every other type, null
        // included, gets the background with no divider.
        if ("3".equals(selectionType)) {
            UiUtils.setBackgroundResKeepPadding(rootView, R.drawable.bg_pref_item_single_normal);
        } else {
            UiUtils.setBackgroundResKeepPadding(rootView, R.drawable.bg_pref_item_divider_none);
        }
    }

    @Override
    protected final boolean handleBack() {
        return hasSelection;
    }

    @Override
    protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = super.loadView(rootView, inflater, container);
            WidgetEnvironment env = getHost();
            Context context = env.getContext();

            Bundle args = env.getArguments();
            if (args != null && args.containsKey("question_data")) {
                MqttMessage message = MqttMessage.parse(args.getString("question_data"));
                // The message's grouping replaces the default "1" unconditionally, even when the
                // grouping it returns is null.
                selectionType = message.getGrouping();
                selectionShow = message.getExtension();
            }

            // Only types "1", "2" and "3" have a hint string; any other value leaves the hint
            // null, which shows as empty text.
            if ("1".equals(selectionType)) {
                selectionHint = context.getString(R.string.widget_model_selector_item_single);
            } else if ("2".equals(selectionType)) {
                selectionHint = context.getString(R.string.widget_model_selector_item_multi);
            } else if ("3".equals(selectionType)) {
                selectionHint = context.getString(R.string.widget_model_selector_item_open);
            }

            setValueText(selectionHint == null ? "" : selectionHint);
            updateBackground(rootView);
        }

        return rootView;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            hasSelection = true;
            switch (requestCode) {
                case REQUEST_CODE_SELECT_TYPE:
                    Bundle bundle = data.getExtras();
                    selectionType = bundle.getString(EXTRA_SELECTION);
                    selectionHint = bundle.getString(EXTRA_SELECTION_HINT);
                    selectionShow = bundle.getString(EXTRA_SELECTION_SHOW);

                    setValueText(selectionHint == null ? "" : selectionHint);
                    // Passes the new type to the host through sendMessage with code 1008.
                    getHost().sendMessage(this, 1008, selectionType);
                    updateBackground(getWidgetRootView());
                    break;
            }
        }
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean required) {
        MqttMessage message = state.getMessageContent();
        if (message != null) {
            // A missing message fails submit outright; an empty type fails only when required and
            // the not-null check is enabled, with this widget's key named in the message.
            if (required && StringUtil.isEmpty(selectionType) && WidgetHelper.isNotNullEnabled(getProperty())) {
                WidgetEnvironment env = getHost();
                WidgetHelper.showMessage(env, env.getContext().getString(R.string.widget_selector_hint,
                        getKey()));
                return false;
            }

            message.setGrouping(selectionType);
            message.setExtension(selectionShow);
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only taps on the child container open the selection; other views are ignored.
            case R.id.widget_child_container:
                WidgetEnvironment env = getHost();
                Bundle extras = new Bundle();
                extras.putString(EXTRA_SELECTION, selectionType);
                WidgetHelper.openBehaviorFromProperty(getProperty(), env, extras, REQUEST_CODE_SELECT_TYPE);
                break;
        }
    }
}
