package cn.rallatra.mforce.ui;

import android.text.Editable;
import android.text.TextWatcher;

import cn.rallatra.android.framework.util.StringUtil;

/**
 * Limits decimal input in the height and weight fields.
 */
final class DecimalTextWatcher implements TextWatcher {
    
    DecimalTextWatcher() {}

    // Adds a leading zero and keeps at most two digits after the decimal point
    @Override
    public void afterTextChanged(Editable s) {
        String temp = s.toString();
        
        if(!StringUtil.isEmpty(temp)&&temp.contains(".")){
            int posDot = temp.indexOf(".");
            int posSrc = temp.length();
            if(temp.indexOf(".")==0){
               // Editing s re-enters this method, and that pass trims the decimals.
               s.insert(0, "0");
               return;
            }
            // "1.234": dot at 1, length 5, three decimals, so delete(4, 5) leaves "1.23".
            if(posSrc-(posDot+1)>=2){
                s.delete(posDot+3, posSrc);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
