/*
 * Tells user edits apart from text set by the code in MultiInputTextWidget. The owner sets
 * suppressTextChange just before its own setText, and this watcher clears the flag on the change
 * that follows. Every other change marks textChanged, which the owner's handleBack returns.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;

final class MultiInputTextWatcher implements TextWatcher {
    final MultiInputTextWidget owner;

    MultiInputTextWatcher(MultiInputTextWidget owner) {
    	this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (owner.suppressTextChange) {
            owner.suppressTextChange = false;
        } else {
            owner.textChanged = true;
        }
    }
}
