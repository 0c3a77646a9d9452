/*
 * Maps a header code string to a one-character label. Codes "0" to "4" give their own first
 * character; any other string gives its second character.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionLabelProvider;

public class CategoryCodeResolver implements SectionLabelProvider {
    @Override
    public String getLabel(Object item, String header) {
        return resolveShortCode(header);
    }

    /**
     * Example: "3" reaches the inner else and yields "3", while "15" passes every test and yields
     * "5". A null code, or a one-character code outside 0 to 4, makes charAt throw.
     */
    public String resolveShortCode(String str) {
        String contentType = str;
        String code = null;
        if (!"0".equals(contentType)
                && !"4".equals(contentType)) {
            if (!"2".equals(contentType)
                    && !"1".equals(contentType)
                    && !"3".equals(contentType)) {

                if (!"0".equals(contentType)
                        && !"1".equals(contentType)
                        && !"1".equals(contentType)
                        && !"0".equals(contentType)
                        && !"4".equals(contentType)) {
                    code = String.valueOf(contentType.charAt(1));
                }
            } else {
                code = String.valueOf(contentType.charAt(0));
            }
        } else {
            code = String.valueOf(contentType.charAt(0));
        }

        return code;
    }
}
