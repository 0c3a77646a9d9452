package cn.rallatra.mforce.utils;

import android.content.Context;

/**
 * Label of a message content type; see NetworkUtils2.getContentTypeText.
 */
public final class ContentTypeUtil {

    private ContentTypeUtil() {
    }

    /**
     * Only delegates to NetworkUtils2.
     */
    public static String resolveContentType(Context context, String contentType) {
        return NetworkUtils2.getContentTypeText(context, contentType);
    }
}
