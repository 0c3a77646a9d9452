/*
 * String builders and checks used across the utilities: joining, blank and equality tests, digit
 * and flag tests, and escaping of non-ASCII text.
 */
package cn.rallatra.android.framework.util;

public final class StringUtil {
    
    public static String join(String...strs) {
        // strs[0] seeds the builder, so at least one element is required; the remaining elements
        // are appended with no separator.
        final StringBuilder result = new StringBuilder(strs[0]);
        for (int i = 1; i < strs.length; i++) {
            result.append(strs[i]);
        }
        return result.toString();
    }
    
    public static String join(String[] strs, String delim) {
        // The delimiter goes only between elements: {"a","b","c"} with ";" gives "a;b;c".
        final StringBuilder result = new StringBuilder(strs[0]);
        for (int i = 1; i < strs.length; i++) {
            result.append(delim).append(strs[i]);
        }
        return result.toString();
    }
    
    public static boolean isEmpty(String s) {
        // Strings made only of whitespace count as empty.
        return s == null || s.trim().length() <= 0;
    }
    
    public static boolean isEqual(String a, String b) {
        // Two nulls are equal; a null and a non-null are not.
        return (a == b) || equalsNonNull(a, b);
    }
    
    public static boolean isCharOneAt(char[] flags, int pos) {
        // The length check stops an out-of-range read: for {'0','1'}, position 1 is true and
        // position 2 is false.
        return flags != null && flags.length >= (pos + 1) && '1' == flags[pos];
    }
    
    public static boolean isDigits(String s) {
        boolean digit = false;
        if (s != null) {
            digit = true;
            // An empty string passes as all digits, and Character.isDigit also accepts non-ASCII
            // decimal digits.
            for (int i = 0, len = s.length(); i < len; i++) {
                if (!Character.isDigit(s.charAt(i))) {
                    digit = false;
                    break;
                }
            }
        }
        return digit;
    }
    
    public static boolean equalsNonNull(String a, String b) {
        return a != null && a.equals(b);
    }
    
    public static String escapeNonAscii(String str) {
        final char[] chars = str.toCharArray();
        final StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            final Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(chars[i]);
            // ASCII is kept, full-width forms become their half-width counterparts, the rest is escaped
            if (unicodeBlock == Character.UnicodeBlock.BASIC_LATIN) {
                buffer.append(chars[i]);
            } else if (unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                // For example, full-width '！' (U+FF01) minus 65248 is '!' (U+0021).
                buffer.append((char) (chars[i] - 65248));
            } else {
                final StringBuilder appendHex = new StringBuilder();
                appendHex.append("\\u");
                appendHex.append(String.format("%04x", chars[i] & 0xffff));
                buffer.append(appendHex.toString());
            }
        }
        return buffer.toString();
    }
	
}
