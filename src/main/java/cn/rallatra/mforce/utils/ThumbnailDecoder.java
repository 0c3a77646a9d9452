package cn.rallatra.mforce.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Decodes a local picture at thumbnail size.
 */
public final class ThumbnailDecoder {

    private ThumbnailDecoder() {
    }

    public static Bitmap decode(Context context, String localPath) {
        return BitmapUtils.loadBitmap(context, localPath, false);
    }
}
