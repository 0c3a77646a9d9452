package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.transport.UrlFileNameGenerator;

import java.io.File;
import java.util.UUID;

/**
 * Where remote files are kept on this device. Images and voice are cached by the image loader in
 * the external "image" folder, under the name UrlFileNameGenerator gives their URL; downloaded
 * attachments go to the user's download folder.
 */
public final class CachePaths {

    private CachePaths() {
    }

    private static String fileName(String url) {
        return new UrlFileNameGenerator().generate(url);
    }

    /**
     * The image loader's cache file of url (which need not exist yet); null for no url (an
     * attachment not uploaded yet has no remote URL, and the chat list asks for it all the same).
     */
    public static String externalCachePath(String url) {
        if (url == null) {
            return null;
        }
        return new File(MForceApp.getImageFilesDir(), fileName(url)).getPath();
    }

    /**
     * As externalCachePath, with the query part ("?thumb" and the like) left off the URL, so every
     * variant of one file maps to the same cache file.
     */
    public static String externalCachePathNormalized(String url) {
        String normalized = url;
        if (normalized != null) {
            int query = normalized.indexOf('?');
            if (query >= 0) {
                normalized = normalized.substring(0, query);
            }
        }
        return externalCachePath(normalized);
    }

    /**
     * The download-folder file for a remote file that has no attachment record.
     */
    public static String cachePathFor(String remoteUri) {
        return new File(MForceApp.getDownloadDir(), fileName(remoteUri)).getPath();
    }

    /**
     * A new, unused download-folder file for an attachment.
     */
    public static String newAttachmentPath() {
        return new File(MForceApp.getDownloadDir(), UUID.randomUUID().toString()).getPath();
    }
}
