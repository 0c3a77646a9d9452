/*
 * Watches the position search field and marks the owner's locationFound on any text change, except
 * one flagged by the owner's settingText. A flagged change only clears the flag, so exactly one
 * programmatic setText goes uncounted.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

    final PositionSearchWidget owner;

    SearchTextWatcher(PositionSearchWidget owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (owner.settingText) {
            owner.settingText = false;
        } else {
            owner.locationFound = true;
        }
    }
}
