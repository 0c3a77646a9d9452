/*
 * Keeps the owning ReplyTextAreaCell's hasText in step with the box after each change: it is true
 * while the text is non-empty, and false again once the user deletes everything.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import cn.rallatra.android.framework.util.StringUtil;

final class ReplyTextWatcher implements TextWatcher {

    private final ReplyTextAreaCell owner;

    ReplyTextWatcher(ReplyTextAreaCell owner) {
        this.owner = owner;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        owner.hasText = !StringUtil.isEmpty(s.toString());
    }

}
