/*
 * Text editor configured through arguments. populateArguments writes the text, the optional title
 * and hint, and the empty-text toast; newInstance then adds maxByteLength and lines to the same
 * bundle. onCreate reads the title, max length and hint into fields and fills in defaults.
 * onActivityCreated applies them together with getInputType, which here gives a numeric keyboard
 * and can be overridden.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class TextEditFragment extends BaseFragment {
    protected String title5;
    protected int maxByteLength;

    public static TextEditFragment newInstance(String title, String text,
            String hint, String emptyToast, int maxBytes, int lines) {
        TextEditFragment f = new TextEditFragment();
        populateArguments(f, title, text, hint, emptyToast);
        // Reuses the bundle that populateArguments just set, so the extra keys sit alongside text,
        // title and hint.
        Bundle state = f.getArguments();
        state.putInt("maxByteLength", maxBytes);
        state.putInt("lines", lines);
        f.setArguments(state);
        return f;
    }

    /**
     * Replaces any earlier arguments. A null title or hint is omitted so onCreate's defaults
     * apply, while emptyToast is stored even when it is null.
     */
    protected static void populateArguments(Fragment f, String title,
            String text, String hint, String emptyToast) {
        Bundle state = new Bundle();
        state.putString("text", text);
        if (title != null) {
            state.putString("title", title);
        }
        if (hint != null) {
            state.putString("hint_text", hint);
        }
        state.putString("empty_text_toast", emptyToast);
        f.setArguments(state);
    }

    protected int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        final View root = getView();

        UiUtils.setTitleTextOf(root, title5);
        getEditText().setInputType(getInputType());
        getEditor().setMaxLength(maxByteLength);
        getEditor().setLines(lines);
        getEditText().setHint(hint);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("maxByteLength")) {
                maxByteLength = args.getInt("maxByteLength", 32);
            }

            // Without a title argument the default account title resource is used.
            if (args.containsKey("title")) {
                title5 = args.getString("title");
            } else {
                title5 = getString(R.string.edit_login_account_title);
            }

            if (args.containsKey("hint_text")) {
                hint = args.getString("hint_text");
            }
        }

        // An empty hint becomes the title wrapped in hint_input_what; for example, a title of
        // "Phone" yields that format filled with "Phone".
        if (StringUtil.isEmpty(hint)) {
            hint = getString(R.string.hint_input_what, title5);
        }
    }
}
