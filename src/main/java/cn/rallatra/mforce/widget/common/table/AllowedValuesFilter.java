/*
 * Accepts a text edit only when the text it would produce is a substring of at least one allowed
 * value. Edits with an empty source, such as deletions, always pass unchanged.
 */
package cn.rallatra.mforce.widget.common.table;

import android.text.InputFilter;
import android.text.Spanned;

import cn.rallatra.android.framework.util.UiUtil;

public final class AllowedValuesFilter implements InputFilter {
    
    private String[] allowedValues;
    
    /**
     * Scratch buffer reused only on the main thread, so calls from other threads never share it.
     */
    private StringBuilder buffer;
    
    public AllowedValuesFilter(String[] allowedValues){
        this.allowedValues = allowedValues;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        if (source.length() > 0) {
            // 主线程中调用时复用同一个缓冲区
            StringBuilder sb; 
            if (UiUtil.isMainThread()) {
                if (buffer == null) {
                    buffer = new StringBuilder();
                } else {
                    buffer.delete(0, buffer.length());
                }
                sb = buffer;
            } else {
                sb = new StringBuilder();
            }
            // Rebuilds the would-be field text: dest before dstart, then the whole source, then
            // dest from dend to its end.
            if (dstart > 0) {
                sb.append(dest.subSequence(0, dstart));
            }
            sb.append(source);
            if (dend < dest.length()) {
                sb.append(dest.subSequence(dend, dest.length()));
            }
            // This is a substring match, not equality. With allowed values {"yes"}, dest "y" plus
            // a typed "e" gives "ye" and is kept, while "yx" is rejected by returning an empty
            // string.
            for (String v : allowedValues) {
                if (v.contains(sb.toString())) {
                    return source;
                }
            }
            return "";
        }
        return source;
    }

}
