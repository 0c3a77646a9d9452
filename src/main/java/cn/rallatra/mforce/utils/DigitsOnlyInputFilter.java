/*
 * Input filter that rejects any inserted text containing a non-digit character.
 */
package cn.rallatra.mforce.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

final class DigitsOnlyInputFilter implements InputFilter {

    DigitsOnlyInputFilter() {

    }
    @Override
    public final CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        // The whole chunk is tested, so pasting "12a" drops all three characters instead of
        // keeping "12". Empty input matches and passes.
        boolean isValid = Pattern.matches("[0-9]*",
                source.toString());
        if (!isValid) {
            return "";
        }
        return source;
    }

}
