/*
 * Marks a reply as edited by the user on each text change, except the single change after
 * suppressTextChange is set, which it consumes and resets.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;

final class ReplyTextChangeWatcher implements TextWatcher {
    final ReplyTextWidget owner;

    ReplyTextChangeWatcher(ReplyTextWidget widget) {
        super();
        this.owner = widget;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The flag skips exactly one change and is then cleared.
        if (owner.suppressTextChange) {
            owner.suppressTextChange = false;
        } else {
            owner.hasUserInput = true;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }
}
