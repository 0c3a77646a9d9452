/*
 * Holds two string keys, one for shared content and one marking where it came from.
 */
package cn.rallatra.mforce.widget.adapter;

public final class ShareExtras {

    public static String extraContent = "extra_content";
    public static String fromShare = "from_share";
}
