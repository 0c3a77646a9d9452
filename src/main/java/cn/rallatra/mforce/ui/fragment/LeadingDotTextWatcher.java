/*
 * Text watcher that prefixes '0' when the input begins with '.', so that typing ".5" leaves "0.5"
 * with the cursor at the end.
 */
package cn.rallatra.mforce.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import cn.rallatra.android.framework.util.StringUtil;

/**
 *
 * 监听用户在EditText中输入的''.''。
 */
public final class LeadingDotTextWatcher implements TextWatcher {
    /**
     * Used to reach the edit text, so its text and cursor can be reset after the insert.
     */
    final EditProductTextFragment editor;

    public LeadingDotTextWatcher(EditProductTextFragment editor) {
        this.editor = editor;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        final String text = s.toString();
        if (!StringUtil.isEmpty(text)){
            if(text.startsWith(".")){
                // Both the insert and setText fire this watcher again. The text then starts with
                // '0', so it stops after one more pass.
                s.insert(0, "0");
                editor.getEditText().setText(s);
                // The cursor is put back at the end, so typing continues after the inserted digit.
                editor.getEditText().setSelection(s.length());
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start,
            int count, int after) {
        // ignore it
    }

    @Override
    public final void onTextChanged(CharSequence s, int start,
            int before, int count) {
        // ignore it
    }

}
