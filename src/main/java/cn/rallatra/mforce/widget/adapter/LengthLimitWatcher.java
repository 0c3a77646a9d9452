/*
 * Runs in beforeTextChanged, so the six-character test sees the text before the edit is applied.
 * It also does the same suppressChange/hasInput bookkeeping as InputTextWatcher, clearing a
 * pending suppress flag or else marking the owner as edited.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import cn.soldalix.mforce.R;

//超过6个字符时提示，并记录输入状态
final class LengthLimitWatcher implements TextWatcher {

    private final TextInputCell owner;

    LengthLimitWatcher(TextInputCell owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        String text = s.toString();
        
        if (text.length() > 6) {
            WidgetHelper.showMessageRes(owner.getHost(), R.string.widget_sales_setting_text_limit);
        }
        if (owner.suppressChange) {
            owner.suppressChange = false;
        } else {
            owner.hasInput = true;
        }
    }
    
    @Override
    public final void afterTextChanged(Editable s) {
    }

}
