/*
 * Marks the owning TextInputCell as edited after each text change, unless suppressChange was set
 * just before a programmatic setText; in that case it clears the flag and consumes that one change
 * instead.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;

final class InputTextWatcher implements TextWatcher {

    private final TextInputCell owner;

    InputTextWatcher(TextInputCell owner) {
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
        if (owner.suppressChange) {
            owner.suppressChange = false;
        } else {
            owner.hasInput = true;
        }
    }
}
