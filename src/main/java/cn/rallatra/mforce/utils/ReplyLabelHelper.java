/*
 * Finds known reply label words in text and either overlays each one with an icon or removes it. A
 * single instance, built from the application context, reads the label string array once. It pairs
 * the labels with drawables by position and compiles one alternation pattern of all the labels.
 * applyLabelSpans and removeLabels both run that pattern over the given text.
 */
package cn.rallatra.mforce.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import cn.soldalix.mforce.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyLabelHelper {
    
    /**
     * Matched to the label array by index, so label i gets drawable i and the two orders must
     * agree. The array needs at least these eight entries, or buildLabelMap throws
     * ArrayIndexOutOfBoundsException.
     */
    private final static int[] labelDrawables = new int[] {
        R.drawable.ic_reply_list_label_visit,
        R.drawable.ic_reply_list_label_meeting,
        R.drawable.ic_reply_list_label_phone,
        R.drawable.ic_reply_list_label_sms,
        R.drawable.ic_reply_list_label_email,
        R.drawable.ic_reply_list_label_invite,
        R.drawable.ic_reply_list_label_report,
        R.drawable.ic_reply_list_label_demo,
    };
    
    private final HashMap<String, Integer> labelDrawableMap;
    
    private final Pattern labelPattern;
    
    private final Context context;
    
    private static ReplyLabelHelper instance;
    
    private ReplyLabelHelper(Context context) {
        
        this.context = context;
        
        String[] labels = context.getResources()
                .getStringArray(R.array.reply_list_labels_zh);
        
        this.labelDrawableMap = buildLabelMap(labels);
        this.labelPattern = buildLabelPattern(labels);
    }
    
    /**
     * Uses the application context, so the instance holds no activity. Once it is created, the
     * context argument of later calls is ignored.
     */
    public static ReplyLabelHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ReplyLabelHelper.class) {
                if (instance == null) {
                    instance = new ReplyLabelHelper(context.getApplicationContext());
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Only the first eight labels get drawables; any further labels are still in the pattern but
     * are skipped at the map lookup. With duplicate labels, the later index wins.
     */
    private static HashMap<String, Integer> buildLabelMap(String[] labels) {
        int count = labelDrawables.length;
        
        HashMap<String, Integer> map = new HashMap<String, Integer>(count);
        for (int i = 0; i < count; i++) {
            map.put(labels[i], labelDrawables[i]);
        }
        
        return map;
    }
    
    /**
     * Quoting makes each label literal, so labels {"A","B"} give "(\QA\E|\QB\E)". The trailing '|'
     * is replaced by ')'. An empty array leaves only "(" to replace, giving ")", which fails to
     * compile. When one label is a prefix of another at the same position, the one listed first
     * wins.
     */
    private static Pattern buildLabelPattern(String[] labels) {
        StringBuilder sb = new StringBuilder(labels.length * 3);
        sb.append('(');
        for (String label : labels) {
            sb.append(Pattern.quote(label));
            sb.append('|');
        }
        
        sb.replace(sb.length() - 1, sb.length(), ")");
        
        return Pattern.compile(sb.toString());
    }
    
    public final CharSequence applyLabelSpans(CharSequence seq) {
        Spannable text = null;
        
        Matcher m = labelPattern.matcher(seq);
        boolean found = m.find();
        
        if (found) {
            // Spannable input is modified in place and returned, while other sequences are copied
            // first. Input with no match is returned unchanged.
            if (seq instanceof Spannable) {
                text = (Spannable) seq;
            } else {
                text = new SpannableStringBuilder(seq);
            }
            
            do {
                if (m.start() < 0) {
                    continue;
                }
                
                String key = m.group();
                
                Integer drawableRes = labelDrawableMap.get(key);
                if (drawableRes == null) {
                    continue;
                }
                // mutate gives a drawable whose state is not shared with other uses of the
                // resource, and it is sized to its intrinsic bounds. Each match loads its own
                // drawable.
                Drawable d = context.getResources()
                        .getDrawable(drawableRes)
                        .mutate();
                
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                
                ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
                
                // The exclusive flags keep text inserted at either edge of the label from being
                // covered by the icon.
                text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } while (m.find());
        }
        
        return text != null ? text : seq;
    }
    
    /**
     * Deletes every occurrence of every label, including those beyond the eight that have icons.
     */
    public final String removeLabels(String text) {
        Matcher m = labelPattern.matcher(text);
        
        return m.replaceAll("");
    }
}
