package cn.rallatra.mforce.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.ViewFile;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.io.File;

/**
 * Opens an attachment: a file already on the device goes straight to a viewer app; otherwise the
 * ViewFile screen downloads it, by attachment id when there is one, else by its remote address.
 * requestCode 0 starts the screen without waiting for a result.
 */
public final class FileOpener {

    private FileOpener() {
    }

    /**
     * The ViewFile intent for the file, or null when it is on the device and was handed to a
     * viewer.
     */
    private static Intent prepare(Context context, String localUri, String remoteUri,
            String fileName, long length, long fileId) {
        if (!StringUtil.isEmpty(localUri)) {
            String path = localUri.startsWith("file://") ? localUri.substring(7) : localUri;
            File file = new File(path);
            // A local copy that no longer exists falls through to a download.
            if (file.exists()) {
                FileUtils.openFile(context, file);
                return null;
            }
        }
        // An attachment id takes precedence over the remote address.
        if (fileId > 0) {
            return ViewFile.createAttachmentIntent(context, remoteUri, fileId)
                    .putExtra("name", fileName).putExtra("length", length);
        }
        // With only a local address and no file behind it, ViewFile gets the local address.
        if (StringUtil.isEmpty(remoteUri) && !StringUtil.isEmpty(localUri)) {
            return ViewFile.createLocalIntent(context, localUri, fileName);
        }
        return ViewFile.createRemoteIntent(context, remoteUri, fileName, length);
    }

    public static void openFile(WidgetEnvironment env, String localUri, String remoteUri,
            String fileName, long length, long fileId, int requestCode) {
        Intent intent = prepare(env.getContext(), localUri, remoteUri, fileName, length, fileId);
        if (intent != null) {
            // 0 means no result is awaited.
            if (requestCode != 0) {
                WidgetHelper.startIntentForResult(env, intent, requestCode);
            } else {
                WidgetHelper.startIntentFromWidget(env, intent);
            }
        }
    }

    /**
     * For callers that also know the MIME type; the viewer decides the type from the name.
     */
    public static void openFile(WidgetEnvironment env, String remoteUri, String localUri,
            String fileName, String mimeType, long length, int requestCode) {
        // In this overload the remote address comes before the local one. mimeType is not passed
        // on, and fileId 0 skips the attachment lookup.
        openFile(env, localUri, remoteUri, fileName, length, 0L, requestCode);
    }

    public static void openFile(WidgetEnvironment env, String remoteUri, String fileName,
            String mimeType, long length, String localUri, int requestCode) {
        // Here the local address is the second to last argument. mimeType is dropped and fileId is
        // 0.
        openFile(env, localUri, remoteUri, fileName, length, 0L, requestCode);
    }

    public static void openFile(Fragment fragment, String localUri, String remoteUri,
            String fileName, long length, long fileId, int requestCode) {
        Intent intent = prepare(fragment.getActivity(), localUri, remoteUri, fileName, length,
                fileId);
        if (intent != null) {
            if (requestCode != 0) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivity(intent);
            }
        }
    }

    public static void openFileFromFragment(Fragment fragment, String localUri, String remoteUri,
            String fileName, long length, long fileId, int requestCode) {
        openFile(fragment, localUri, remoteUri, fileName, length, fileId, requestCode);
    }

    public static void openFileFromActivity(Activity activity, String localUri, String remoteUri,
            String fileName, long length, long fileId) {
        // Always starts without waiting for a result.
        Intent intent = prepare(activity, localUri, remoteUri, fileName, length, fileId);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
