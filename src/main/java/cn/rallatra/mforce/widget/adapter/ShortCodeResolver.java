/*
 * Label provider for AppMsgListFragment5: codes "0", "1" and "2" label as themselves, and any
 * other code uses its second character. Example: "12" gives "2", while a one-character code such
 * as "3" makes charAt(1) throw.
 */
package cn.rallatra.mforce.widget.adapter;

final class ShortCodeResolver extends CategoryCodeResolver {
    final AppMsgListFragment5 owner;

    ShortCodeResolver(AppMsgListFragment5 owner) {
        this.owner = owner;
    }

    @Override
    public final String getLabel(Object arg, String str) {
        return resolveShortCode(str);
    }

    @Override
    public final String resolveShortCode(String str) {
        String contentType = str;
        return "0".equals(contentType) || "1".equals(contentType)
                || "2".equals(contentType) ? String.valueOf(contentType.charAt(0)) : String.valueOf(contentType.charAt(1));
    }
}
