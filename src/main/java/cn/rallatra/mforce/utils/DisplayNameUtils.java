package cn.rallatra.mforce.utils;

import android.content.Context;

import cn.rallatra.mforce.MForceApp;

import java.io.File;

/**
 * Local places of downloaded pictures.
 */
public final class DisplayNameUtils {

    private DisplayNameUtils() {
    }

    /**
     * The file in the image folder named after the last part of value (a name or an address).
     */
    public static String getLocalPath(String value) {
        // Null is taken as empty. Only the part after the last slash names the file, so equal
        // names from different addresses map to the same file.
        String name = value == null ? "" : value;
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        return new File(MForceApp.getImageFilesDir(), NetworkUtils2.toLocalName(name)).getPath();
    }

    public static boolean isStorageReady(Context context) {
        return NetworkUtils2.isStorageReady(context);
    }
}
